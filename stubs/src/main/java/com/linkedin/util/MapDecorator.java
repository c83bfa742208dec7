// Stand-in for the outside library com.linkedin.util: only the members this project calls.
package com.linkedin.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** A Map that hands every call on to the map it wraps; subclasses override what they decorate. */
public class MapDecorator<K, V> implements Map<K, V>
{
    private final Map<K, V> _map;

    public MapDecorator(Map<K, V> map)
    {
        _map = map;
    }

    public int size() { return _map.size(); }
    public boolean isEmpty() { return _map.isEmpty(); }
    public boolean containsKey(Object key) { return _map.containsKey(key); }
    public boolean containsValue(Object value) { return _map.containsValue(value); }
    public V get(Object key) { return _map.get(key); }
    public V put(K key, V value) { return _map.put(key, value); }
    public V remove(Object key) { return _map.remove(key); }
    public void putAll(Map<? extends K, ? extends V> m) { _map.putAll(m); }
    public void clear() { _map.clear(); }
    public Set<K> keySet() { return _map.keySet(); }
    public Collection<V> values() { return _map.values(); }
    public Set<Entry<K, V>> entrySet() { return _map.entrySet(); }
}
