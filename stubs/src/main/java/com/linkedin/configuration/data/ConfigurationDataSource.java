// Stand-in for the outside library com.linkedin.configuration.data: only the members this project calls.
package com.linkedin.configuration.data;

import java.util.List;

/**
 * Looks up property values for a path of hierarchical nodes.
 */
public interface ConfigurationDataSource
{
    /**
     * Returns the first match, or null when nothing matches.
     */
    ConfigurationValue getConfigurationValue(List<HierarchicalNode> path, String propertyName);

    /**
     * Returns every match, in the same order as getConfigurationValue tries them (so element 0 is
     * what getConfigurationValue returns), as a new list the caller may change; empty when nothing
     * matches.
     */
    List<ConfigurationValue> getConfigurationValues(List<HierarchicalNode> path, String propertyName);
}
