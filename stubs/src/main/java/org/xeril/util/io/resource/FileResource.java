// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** A resource on the file system. */
public class FileResource extends AbstractResource
{
    protected FileResource(String root, String path)
    {
        super(root, path);
    }

    /** The given file (made absolute) as a root: its path is "/". */
    public static FileResource createFromRoot(File root)
    {
        return new FileResource(root.getAbsolutePath().replace(File.separatorChar, '/'), "/");
    }

    @Override
    protected AbstractResource create(String root, String path)
    {
        return new FileResource(root, path);
    }

    public File getFile()
    {
        return new File(getFullPath());
    }

    public boolean exists()
    {
        return getFile().exists();
    }

    public URI toURI()
    {
        return getFile().toURI();
    }

    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream(getFile());
    }

    public long lastModified()
    {
        return getFile().lastModified();
    }

    @Override
    protected String[] listNames()
    {
        return getFile().list();
    }
}
