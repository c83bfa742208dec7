// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An entry of a zip archive (e.g. a .sar); the path is the entry name inside the archive. */
public class JarResource extends AbstractResource
{
    private final File _archive;

    protected JarResource(File archive, String root, String path)
    {
        super(root, path);
        _archive = archive;
    }

    /** The contents of the archive at the given file URI, as a root. */
    public static Resource create(URI archive)
    {
        return new JarResource(URIResourceFactory.toFile(archive.getSchemeSpecificPart()), "/", "/");
    }

    @Override
    protected AbstractResource create(String root, String path)
    {
        return new JarResource(_archive, root, path);
    }

    /** The entry name: the location without its leading "/" ("" for the top of the archive). */
    private String getEntryName()
    {
        return getFullPath().substring(1);
    }

    /** The file entry of this resource, or null (directories have none). */
    private ZipEntry getEntry(ZipFile zip)
    {
        String name = getEntryName();
        ZipEntry entry = (name.length() == 0) ? null : zip.getEntry(name);
        return (entry == null || entry.isDirectory()) ? null : entry;
    }

    public boolean exists()
    {
        String name = getEntryName();
        if (!_archive.isFile() || name.length() == 0)
        {
            return _archive.isFile();
        }
        try
        {
            ZipFile zip = new ZipFile(_archive);
            try
            {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
                {
                    String entry = e.nextElement().getName();
                    if (entry.equals(name) || entry.startsWith(name + "/"))
                    {
                        return true;
                    }
                }
                return false;
            }
            finally
            {
                zip.close();
            }
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public URI toURI()
    {
        try
        {
            return new URI("jar", "file:" + _archive.toURI().getPath() + "!/" + getEntryName(), null);
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The entry's stream; closing it closes the archive. */
    public InputStream getInputStream() throws IOException
    {
        if (!_archive.isFile())
        {
            throw new FileNotFoundException(toString());
        }
        final ZipFile zip = new ZipFile(_archive);
        ZipEntry entry = getEntry(zip);
        if (entry == null)
        {
            zip.close();
            throw new FileNotFoundException(toString());
        }
        return new FilterInputStream(zip.getInputStream(entry))
        {
            @Override
            public void close() throws IOException
            {
                try
                {
                    super.close();
                }
                finally
                {
                    zip.close();
                }
            }
        };
    }

    /** The entry's time; the archive's time for directories. */
    public long lastModified() throws IOException
    {
        if (!_archive.isFile())
        {
            return 0;
        }
        ZipFile zip = new ZipFile(_archive);
        try
        {
            ZipEntry entry = getEntry(zip);
            return (entry != null && entry.getTime() >= 0) ? entry.getTime() : _archive.lastModified();
        }
        finally
        {
            zip.close();
        }
    }

    /** Directories need no entry of their own: any entry below the name makes one. */
    @Override
    protected String[] listNames() throws IOException
    {
        if (!_archive.isFile())
        {
            return null;
        }
        String name = getEntryName();
        String prefix = (name.length() == 0) ? "" : name + "/";
        boolean directory = (name.length() == 0);
        Set<String> names = new TreeSet<String>();
        ZipFile zip = new ZipFile(_archive);
        try
        {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
            {
                String entry = e.nextElement().getName();
                if (entry.startsWith(prefix))
                {
                    directory = true;
                    String rest = entry.substring(prefix.length());
                    String child = (rest.indexOf('/') < 0) ? rest : rest.substring(0, rest.indexOf('/'));
                    if (child.length() > 0)
                    {
                        names.add(child);
                    }
                }
            }
        }
        finally
        {
            zip.close();
        }
        return directory ? names.toArray(new String[names.size()]) : null;
    }
}
