/*
 * Wraps another PlaceholderResolver and caches its result for each input string, so the wrapped
 * resolver is called once per distinct input until clearCache. getResolvedProperties exposes the
 * cache as a record of the inputs that changed.
 */
package com.linkedin.spring.core;

import java.util.HashMap;
import java.util.Map;

public class PlaceholderResolverCollector implements PlaceholderResolver{
    private final PlaceholderResolver _placeholderResolver;
    private final Map<String, Object> _resolvedProperties = new HashMap<String, Object>();

    public PlaceholderResolverCollector(PlaceholderResolver placeholderResolver) {
        _placeholderResolver = placeholderResolver;
    }

    public Object resolveProperty(String originalProperty){
        if(_resolvedProperties.containsKey(originalProperty))
            return _resolvedProperties.get(originalProperty);
        else{
            final Object resolvedProperty= _placeholderResolver.resolveProperty(originalProperty);
            // Inputs that resolve to themselves are not cached. For example, "abc" stays out of
            // the map and is resolved again on each call, while "${a}" resolving to "x", or any
            // null result, is stored.
            if (resolvedProperty == null || !resolvedProperty.equals(originalProperty)){
                _resolvedProperties.put(originalProperty,resolvedProperty);
            }

          return resolvedProperty;
        }
    }

    public Map<String,Object> getResolvedProperties(){
        // The live cache is returned rather than a copy, so callers see later additions and
        // clears.
        return _resolvedProperties;
    }

	public void clearCache() {
		_resolvedProperties.clear();
	}

}
