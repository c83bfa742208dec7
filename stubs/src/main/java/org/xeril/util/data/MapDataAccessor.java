// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

import java.util.HashMap;
import java.util.Map;

import org.xeril.util.Mergeable;

/**
 * A data accessor over a map. The map is used as given (not copied), so later changes to it are
 * seen. A name is present when the map contains the key, even with a null value.
 */
public class MapDataAccessor extends AbstractDataAccessor implements Mergeable
{
    private final Map<String, Object> _map;

    /**
     * Keys are expected to be Strings (a java.util.Properties is accepted as is).
     */
    @SuppressWarnings("unchecked")
    public MapDataAccessor(Map<?, ?> map)
    {
        _map = (Map<String, Object>) map;
    }

    /**
     * Returns the map this accessor reads, not a copy.
     */
    public Map<String, Object> getRawMap()
    {
        return _map;
    }

    @Override
    public Object getRawData(String dataName)
    {
        if (_map.containsKey(dataName))
        {
            return _map.get(dataName);
        }
        return NullData.INSTANCE;
    }

    /**
     * Returns a new MapDataAccessor over a new map holding the entries of both, where this
     * accessor's entries win over other's for the same key. Neither input is changed.
     *
     * @throws IllegalArgumentException when other is not a MapDataAccessor
     */
    public Object merge(Object other)
    {
        if (!(other instanceof MapDataAccessor))
        {
            throw new IllegalArgumentException("cannot merge a MapDataAccessor with " + other);
        }
        Map<String, Object> merged = new HashMap<String, Object>(((MapDataAccessor) other)._map);
        merged.putAll(_map);
        return new MapDataAccessor(merged);
    }
}
