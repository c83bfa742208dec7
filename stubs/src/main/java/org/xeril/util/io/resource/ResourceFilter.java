// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

public interface ResourceFilter
{
    boolean accept(Resource resource);
}
