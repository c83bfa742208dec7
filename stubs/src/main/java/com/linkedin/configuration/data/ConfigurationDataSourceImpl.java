// Stand-in for the outside library com.linkedin.configuration.data: only the members this project calls.
package com.linkedin.configuration.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A configuration data source over a list of configuration data.
 * <p>
 * Lookup order: the configuration data in list order; within each, for a path of nodes a, b and
 * the property p, the keys "a/b/p", then "a/p", then "p". A key holding null counts as a match.
 */
public class ConfigurationDataSourceImpl implements ConfigurationDataSource
{
    private final List<ConfigurationData> _configurationData;

    /**
     * The list is copied; a null list is taken as empty.
     */
    public ConfigurationDataSourceImpl(List<ConfigurationData> configurationData)
    {
        _configurationData = configurationData == null
            ? Collections.<ConfigurationData>emptyList()
            : new ArrayList<ConfigurationData>(configurationData);
    }

    public ConfigurationValue getConfigurationValue(List<HierarchicalNode> path, String propertyName)
    {
        List<ConfigurationValue> values = lookup(path, propertyName, true);
        return values.isEmpty() ? null : values.get(0);
    }

    public List<ConfigurationValue> getConfigurationValues(List<HierarchicalNode> path, String propertyName)
    {
        return lookup(path, propertyName, false);
    }

    private List<ConfigurationValue> lookup(List<HierarchicalNode> path, String propertyName, boolean firstOnly)
    {
        // Node paths from the most specific to the top: "a/b", "a", "".
        List<String> nodePaths = new ArrayList<String>();
        int depth = path == null ? 0 : path.size();
        for (int i = depth; i >= 0; i--)
        {
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < i; j++)
            {
                if (j > 0)
                {
                    builder.append('/');
                }
                builder.append(path.get(j).getName());
            }
            nodePaths.add(builder.toString());
        }

        List<ConfigurationValue> values = new ArrayList<ConfigurationValue>();
        for (ConfigurationData data : _configurationData)
        {
            Map<String, Object> properties = data.getProperties();
            for (String nodePath : nodePaths)
            {
                String key = nodePath.length() > 0 ? nodePath + '/' + propertyName : propertyName;
                if (properties.containsKey(key))
                {
                    values.add(new Value(nodePath, propertyName, properties.get(key), data.getSource()));
                    if (firstOnly)
                    {
                        return values;
                    }
                }
            }
        }
        return values;
    }

    private static class Value implements ConfigurationValue
    {
        private final String _path;
        private final String _propertyName;
        private final Object _propertyValue;
        private final String _source;

        Value(String path, String propertyName, Object propertyValue, String source)
        {
            _path = path;
            _propertyName = propertyName;
            _propertyValue = propertyValue;
            _source = source;
        }

        public String getPath()
        {
            return _path;
        }

        public String getPropertyName()
        {
            return _propertyName;
        }

        public Object getPropertyValue()
        {
            return _propertyValue;
        }

        public String getSource()
        {
            return _source;
        }
    }
}
