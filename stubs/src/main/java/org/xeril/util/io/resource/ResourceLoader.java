// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

public interface ResourceLoader
{
    /** "scheme:..." through the URI factory, "/..." from the absolute root, else from the relative root. */
    Resource getResource(String location);

    URIResourceFactory getURIResourceFactory();
}
