/*
 * Layers a component's parent-local properties beneath an external configuration source. Single
 * lookups ask the external source first and fall back to the parent's property of the same name.
 * Multi-value lookups return the external list with the parent's value appended at the end. Parent
 * values are wrapped so that both their path and their source read "parentComponent".
 */
package com.linkedin.spring.servlet;

import com.linkedin.configuration.data.ConfigurationDataSource;
import com.linkedin.configuration.data.ConfigurationValue;
import com.linkedin.configuration.data.HierarchicalNode;

import java.util.List;
import java.util.Map;

public class SpringMVCComponentConfigurationDataSource implements ConfigurationDataSource
{
    private final ConfigurationDataSource _configurationDataSource;
    private final Map<String, Object> _parentComponentProperties;

    public SpringMVCComponentConfigurationDataSource(
        ConfigurationDataSource externalDataSource,
        Map<String, Object> parentComponentProperties)
    {
        _configurationDataSource = externalDataSource;
        _parentComponentProperties = parentComponentProperties;
    }

    @Override
    public ConfigurationValue getConfigurationValue(List<HierarchicalNode> path, String propertyName)
    {
        ConfigurationValue value = _configurationDataSource.getConfigurationValue(path, propertyName);
        // For example, with no external "timeout" and parent properties {timeout=30}, the result
        // is a value named timeout holding 30. A parent key mapped to null counts as absent, and
        // the result stays null.
        if(value == null)
        {
            final Object parentValue = _parentComponentProperties.get(propertyName);
            if (parentValue != null)
            {
                value = new RootComponentConfigurationValue(propertyName, parentValue);
            }
        }
        return value;
    }

    @Override
    public List<ConfigurationValue> getConfigurationValues(List<HierarchicalNode> path, String propertyName)
    {
        // The parent value is added to the very list the external source returns, so that list
        // must accept additions, and the parent value always comes last.
        final List<ConfigurationValue> values = _configurationDataSource.getConfigurationValues(path, propertyName);
        final Object parentValue = _parentComponentProperties.get(propertyName);
        if(parentValue != null)
        {
            values.add(new RootComponentConfigurationValue(propertyName, parentValue));
        }

        return values;
    }

    /**
     * An immutable holder for one parent property, whose getPath and getSource return the same
     * constant.
     */
    private static class RootComponentConfigurationValue implements ConfigurationValue
    {
        private final String _propertyName;
        private final Object _propertyValue;

        private RootComponentConfigurationValue(String propertyName, Object propertyValue)
        {
            _propertyName = propertyName;
            _propertyValue = propertyValue;
        }

        @Override
        public String getPath()
        {
            return "parentComponent";
        }

        @Override
        public String getPropertyName()
        {
            return _propertyName;
        }

        @Override
        public Object getPropertyValue()
        {
            return _propertyValue;
        }

        @Override
        public String getSource()
        {
            return "parentComponent";
        }
    }
}
