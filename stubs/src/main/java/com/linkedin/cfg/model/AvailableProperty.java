// Stand-in for the outside library com.linkedin.cfg.model: only the members this project calls.
package com.linkedin.cfg.model;

/**
 * A .cfg property that has a value.
 */
public class AvailableProperty implements ConfigProperty
{
    private final String _name;
    private final ConfigValue _value;

    public AvailableProperty(String name, ConfigValue value)
    {
        _name = name;
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public ConfigValue getValue()
    {
        return _value;
    }
}
