// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class ResourceLoaderImpl implements ResourceLoader
{
    /** A scheme has at least two letters, so a drive letter ("c:") is not one. */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]+:");

    private final Resource _absoluteRoot;
    private final Resource _relativeRoot;
    private final URIResourceFactory _uriResourceFactory;

    /** The root serves both absolute and relative locations. */
    public ResourceLoaderImpl(Resource root)
    {
        this(root, root, new URIResourceFactory());
    }

    public ResourceLoaderImpl(Resource absoluteRoot, Resource relativeRoot, URIResourceFactory uriResourceFactory)
    {
        _absoluteRoot = absoluteRoot;
        _relativeRoot = relativeRoot;
        _uriResourceFactory = uriResourceFactory;
    }

    public Resource getResource(String location)
    {
        if (SCHEME.matcher(location).lookingAt())
        {
            try
            {
                return _uriResourceFactory.createResource(new URI(location));
            }
            catch (URISyntaxException e)
            {
                throw new IllegalArgumentException("invalid URI " + location, e);
            }
        }
        return location.startsWith("/") ? _absoluteRoot.createRelative(location) : _relativeRoot.createRelative(location);
    }

    public URIResourceFactory getURIResourceFactory()
    {
        return _uriResourceFactory;
    }
}
