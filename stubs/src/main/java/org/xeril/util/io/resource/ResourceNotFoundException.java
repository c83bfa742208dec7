// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.IOException;
import java.net.URI;

public class ResourceNotFoundException extends IOException
{
    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(URI uri)
    {
        super("resource not found: " + uri);
    }
}
