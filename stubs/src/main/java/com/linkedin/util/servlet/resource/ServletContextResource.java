// Stand-in for the outside library com.linkedin.util.servlet.resource: only the members this project calls.
package com.linkedin.util.servlet.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.xeril.util.io.resource.AbstractResource;
import org.xeril.util.io.resource.Resource;

/** A resource of the web application's content, the path being the servlet context path. */
public class ServletContextResource extends AbstractResource
{
    private final ServletContext _context;

    protected ServletContextResource(ServletContext context, String root, String path)
    {
        super(root, path);
        _context = context;
    }

    /** The root ("/") of the web application's content. */
    public static Resource create(ServletContext context)
    {
        return new ServletContextResource(context, "/", "/");
    }

    @Override
    protected AbstractResource create(String root, String path)
    {
        return new ServletContextResource(_context, root, path);
    }

    private URL getURL()
    {
        try
        {
            return _context.getResource(getFullPath());
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public boolean exists()
    {
        return "/".equals(getFullPath()) || getURL() != null || listNames() != null;
    }

    /** The real path's file URI when there is one, else the container's URL, else servletcontext:path. */
    public URI toURI()
    {
        String realPath = _context.getRealPath(getFullPath());
        if (realPath != null)
        {
            return new File(realPath).toURI();
        }
        URL url = getURL();
        try
        {
            return (url != null) ? url.toURI() : new URI("servletcontext", null, getFullPath(), null);
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public InputStream getInputStream() throws IOException
    {
        InputStream in = _context.getResourceAsStream(getFullPath());
        if (in == null)
        {
            throw new FileNotFoundException(toString());
        }
        return in;
    }

    public long lastModified() throws IOException
    {
        String realPath = _context.getRealPath(getFullPath());
        if (realPath != null)
        {
            return new File(realPath).lastModified();
        }
        URL url = getURL();
        if (url == null)
        {
            return 0;
        }
        URLConnection connection = url.openConnection();
        long time = connection.getLastModified();
        try
        {
            connection.getInputStream().close();
        }
        catch (IOException e)
        {
            // directories may have no stream
        }
        return time;
    }

    /** The real path's file; FileNotFoundException when the content is not on the file system. */
    @Override
    public File getFile() throws IOException
    {
        String realPath = _context.getRealPath(getFullPath());
        if (realPath == null)
        {
            throw new FileNotFoundException(this + " is not on the file system");
        }
        return new File(realPath);
    }

    @Override
    protected String[] listNames()
    {
        String fullPath = getFullPath();
        String dir = "/".equals(fullPath) ? fullPath : fullPath + "/";
        Set<?> paths = _context.getResourcePaths(dir);
        if (paths == null)
        {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (Object o : paths)
        {
            String path = (String) o;
            path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.length() > 0)
            {
                names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
