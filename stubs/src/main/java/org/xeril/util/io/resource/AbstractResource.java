// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Path handling shared by the file, archive and servlet context resources. A resource is a root
 * (a normalized "/"-separated location inside its store) plus a path below that root.
 */
public abstract class AbstractResource implements Resource
{
    protected final String _root;
    protected final String _path;

    protected AbstractResource(String root, String path)
    {
        _root = normalize("/", root);
        _path = normalize("/", path);
    }

    /** A resource of the same store and kind. */
    protected abstract AbstractResource create(String root, String path);

    /** The names of the direct entries of this directory, or null when it is not a directory. */
    protected abstract String[] listNames() throws IOException;

    /** The location in the store: the root followed by the path. */
    protected String getFullPath()
    {
        return join(_root, _path);
    }

    public String getPath()
    {
        return _path;
    }

    public String getFilename()
    {
        String fullPath = getFullPath();
        return fullPath.substring(fullPath.lastIndexOf('/') + 1);
    }

    public File getFile() throws IOException
    {
        throw new FileNotFoundException(this + " is not on the file system");
    }

    public Resource[] list(ResourceFilter filter) throws IOException
    {
        String[] names = listNames();
        if (names == null)
        {
            return null;
        }
        Arrays.sort(names);
        List<Resource> res = new ArrayList<Resource>();
        for (String name : names)
        {
            Resource resource = createRelative(name);
            if (filter == null || filter.accept(resource))
            {
                res.add(resource);
            }
        }
        return res.toArray(new Resource[res.size()]);
    }

    public Resource createRelative(String path)
    {
        return create(_root, normalize(_path, path));
    }

    public Resource chroot(String path)
    {
        return create(join(_root, normalize(_path, path)), "/");
    }

    public Resource getParentResource()
    {
        return "/".equals(_path) ? null : create(_root, normalize(_path, ".."));
    }

    @Override
    public String toString()
    {
        return toURI().toString();
    }

    /** Appends a normalized path to a normalized root. */
    protected static String join(String root, String path)
    {
        return "/".equals(root) ? path : ("/".equals(path) ? root : root + path);
    }

    /**
     * Resolves path against base (taken as a directory; a path starting with "/" ignores base),
     * drops "." and empty names and applies "..", which stops at "/". The result starts with "/"
     * and has no trailing "/".
     */
    protected static String normalize(String base, String path)
    {
        if (path == null)
        {
            path = "";
        }
        String full = path.startsWith("/") ? path : base + "/" + path;
        LinkedList<String> names = new LinkedList<String>();
        for (String name : full.split("/"))
        {
            if ("..".equals(name))
            {
                if (!names.isEmpty())
                {
                    names.removeLast();
                }
            }
            else if (name.length() > 0 && !".".equals(name))
            {
                names.add(name);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names)
        {
            sb.append('/').append(name);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
