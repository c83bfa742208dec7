// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Several resources tried in order: the first one that exists stands for the chain. Relative
 * lookups give a chain of the relative resources, so the first root holding it wins.
 */
public class ResourceChain implements Resource
{
    private final List<Resource> _resources;

    private ResourceChain(List<Resource> resources)
    {
        _resources = resources;
    }

    /** A single resource is returned as is; an empty list is an error. */
    public static Resource create(List<? extends Resource> resources)
    {
        if (resources.isEmpty())
        {
            throw new IllegalArgumentException("empty resource chain");
        }
        if (resources.size() == 1)
        {
            return resources.get(0);
        }
        return new ResourceChain(new ArrayList<Resource>(resources));
    }

    /** The first resource that exists, else the first one. */
    private Resource current()
    {
        for (Resource resource : _resources)
        {
            if (resource.exists())
            {
                return resource;
            }
        }
        return _resources.get(0);
    }

    public boolean exists()
    {
        return current().exists();
    }

    public String getPath()
    {
        return current().getPath();
    }

    public String getFilename()
    {
        return current().getFilename();
    }

    public URI toURI()
    {
        return current().toURI();
    }

    public InputStream getInputStream() throws IOException
    {
        return current().getInputStream();
    }

    public long lastModified() throws IOException
    {
        return current().lastModified();
    }

    public File getFile() throws IOException
    {
        return current().getFile();
    }

    /** The entries of all the directories; of two with the same name, the earlier one wins. */
    public Resource[] list(ResourceFilter filter) throws IOException
    {
        Map<String, Resource> res = new LinkedHashMap<String, Resource>();
        boolean directory = false;
        for (Resource resource : _resources)
        {
            Resource[] entries = resource.list(filter);
            if (entries != null)
            {
                directory = true;
                for (Resource entry : entries)
                {
                    if (!res.containsKey(entry.getFilename()))
                    {
                        res.put(entry.getFilename(), entry);
                    }
                }
            }
        }
        return directory ? res.values().toArray(new Resource[res.size()]) : null;
    }

    public Resource createRelative(String path)
    {
        List<Resource> res = new ArrayList<Resource>();
        for (Resource resource : _resources)
        {
            res.add(resource.createRelative(path));
        }
        return create(res);
    }

    public Resource chroot(String path)
    {
        List<Resource> res = new ArrayList<Resource>();
        for (Resource resource : _resources)
        {
            res.add(resource.chroot(path));
        }
        return create(res);
    }

    /** The chain of the parents; null when every resource is a root. */
    public Resource getParentResource()
    {
        List<Resource> res = new ArrayList<Resource>();
        for (Resource resource : _resources)
        {
            Resource parent = resource.getParentResource();
            if (parent != null)
            {
                res.add(parent);
            }
        }
        return res.isEmpty() ? null : create(res);
    }

    @Override
    public String toString()
    {
        return "ResourceChain" + _resources;
    }
}
