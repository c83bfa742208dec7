// Stand-in for the outside library org.xeril.util.url: only the members this project calls.
package org.xeril.util.url;

import java.net.URI;
import java.net.URISyntaxException;

public class URLBuilder implements URL
{
    private final URI _uri;

    private URLBuilder(URI uri)
    {
        _uri = uri;
    }

    public static URLBuilder createFromURL(String url) throws URISyntaxException
    {
        return new URLBuilder(new URI(url));
    }

    @Override
    public String toString()
    {
        return _uri.toString();
    }
}
