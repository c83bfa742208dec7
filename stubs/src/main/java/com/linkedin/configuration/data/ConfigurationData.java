// Stand-in for the outside library com.linkedin.configuration.data: only the members this project calls.
package com.linkedin.configuration.data;

import java.util.Map;

/**
 * A named set of configuration properties. The keys are property names, possibly prefixed by a
 * node path ("a/b/p"). The map is used as given (not copied).
 */
public class ConfigurationData
{
    private final String _source;
    private final Map<String, Object> _properties;

    public ConfigurationData(String source, Map<String, Object> properties)
    {
        _source = source;
        _properties = properties;
    }

    String getSource()
    {
        return _source;
    }

    Map<String, Object> getProperties()
    {
        return _properties;
    }
}
