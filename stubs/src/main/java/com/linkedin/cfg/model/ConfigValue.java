// Stand-in for the outside library com.linkedin.cfg.model: only the members this project calls.
package com.linkedin.cfg.model;

import java.util.Map;

/**
 * The value of a .cfg property, kept as the text found in the file.
 */
public class ConfigValue
{
    private final String _text;

    public ConfigValue(String text)
    {
        _text = text;
    }

    /**
     * Builds the value: in this stand-in always the String text, whatever the class loader and the
     * named objects.
     */
    public Object constructValue(ClassLoader classLoader, Map<String, Object> objects)
    {
        return _text;
    }
}
