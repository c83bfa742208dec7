// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;

public class ResourceManagerImpl implements ResourceManager
{
    private final File _tmpDir;
    private final File _mainRootDir;
    private final ResourceLoader _loader;

    public ResourceManagerImpl(File tmpDir, File mainRootDir, ResourceLoader loader)
    {
        _tmpDir = tmpDir;
        _mainRootDir = mainRootDir;
        _loader = loader;
    }

    /**
     * Absolute locations from the file system root "/", relative ones from the working directory
     * (both under that one root, so paths are absolute file paths and ".." may leave the working
     * directory); tmp dir from java.io.tmpdir, main root dir the working directory.
     */
    public static ResourceManagerImpl createFromFilesystem()
    {
        File workingDir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        Resource root = FileResource.createFromRoot(new File("/"));
        return new ResourceManagerImpl(new File(System.getProperty("java.io.tmpdir")),
                                       workingDir,
                                       new ResourceLoaderImpl(root,
                                                              root.createRelative(workingDir.getPath()),
                                                              new URIResourceFactory()));
    }

    public File getTmpDir()
    {
        return _tmpDir;
    }

    public File getMainRootDir()
    {
        return _mainRootDir;
    }

    /** The loader's resource for "/". */
    public Resource getAbsoluteRoot()
    {
        return _loader.getResource("/");
    }

    public Resource getResource(String location)
    {
        return _loader.getResource(location);
    }

    public URIResourceFactory getURIResourceFactory()
    {
        return _loader.getURIResourceFactory();
    }
}
