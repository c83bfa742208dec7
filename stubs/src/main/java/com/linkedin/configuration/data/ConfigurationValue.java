// Stand-in for the outside library com.linkedin.configuration.data: only the members this project calls.
package com.linkedin.configuration.data;

/**
 * A property value found by a {@link ConfigurationDataSource}.
 */
public interface ConfigurationValue
{
    /**
     * The node path under which the value was found, names joined by '/' ("" at the top).
     */
    String getPath();

    /**
     * The property name that was looked up.
     */
    String getPropertyName();

    Object getPropertyValue();

    /**
     * The name of the configuration data the value came from.
     */
    String getSource();
}
