// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks a name up in several data accessors in order: the first accessor holding the name gives
 * the value.
 */
public class DataAccessorChain extends AbstractDataAccessor
{
    private final List<DataAccessor> _dataAccessors;

    private DataAccessorChain(List<DataAccessor> dataAccessors)
    {
        _dataAccessors = Collections.unmodifiableList(dataAccessors);
    }

    /**
     * Builds a chain over the given accessors in array order; null entries are dropped. The result
     * is always a DataAccessorChain, even for zero or one accessor.
     */
    public static DataAccessor createChain(DataAccessor[] dataAccessors)
    {
        List<DataAccessor> list = new ArrayList<DataAccessor>();
        for (DataAccessor dataAccessor : dataAccessors)
        {
            if (dataAccessor != null)
            {
                list.add(dataAccessor);
            }
        }
        return new DataAccessorChain(list);
    }

    /**
     * Returns the chained accessors (the same instances, null entries dropped) in lookup order, as
     * a read-only list.
     */
    public List<DataAccessor> getDataAcessors()
    {
        return _dataAccessors;
    }

    @Override
    public Object getRawData(String dataName)
    {
        for (DataAccessor dataAccessor : _dataAccessors)
        {
            Object value = dataAccessor.getRawData(dataName);
            if (value != NullData.INSTANCE)
            {
                return value;
            }
        }
        return NullData.INSTANCE;
    }
}
