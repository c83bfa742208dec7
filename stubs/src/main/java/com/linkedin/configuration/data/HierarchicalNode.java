// Stand-in for the outside library com.linkedin.configuration.data: only the members this project calls.
package com.linkedin.configuration.data;

/**
 * One node of a configuration path: a name and a type. Lookups use only the name.
 */
public interface HierarchicalNode
{
    String getName();

    String getType();
}
