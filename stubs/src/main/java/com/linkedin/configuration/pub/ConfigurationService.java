// Stand-in for the outside library com.linkedin.configuration.pub: only the members this project calls.
package com.linkedin.configuration.pub;

import com.linkedin.exceptions.InternalException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Serves the files under a directory, given as the bean property "directory"
 * (e.g. &lt;property name="directory" value="/path/to/config"/&gt;).
 */
public class ConfigurationService
{
    private File _directory;

    public ConfigurationService()
    {
    }

    public void setDirectory(File directory)
    {
        _directory = directory;
    }

    /**
     * Returns the bytes of the file at the given path below the directory (leading '/' ignored,
     * e.g. "/app/settings.json"), or null when there is no such regular file.
     *
     * @throws InternalException when no directory was set, the path is null or leads outside the
     *         directory, or the file cannot be read
     */
    public byte[] getConfigurationData(String path) throws InternalException
    {
        if (_directory == null)
        {
            throw new InternalException("no configuration directory set");
        }
        if (path == null)
        {
            throw new InternalException("no configuration path given");
        }
        String relativePath = path;
        while (relativePath.startsWith("/"))
        {
            relativePath = relativePath.substring(1);
        }
        try
        {
            File root = _directory.getCanonicalFile();
            File file = new File(root, relativePath).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()))
            {
                throw new InternalException("path outside the configuration directory: " + path);
            }
            if (!file.isFile())
            {
                return null;
            }
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException e)
        {
            throw new InternalException("cannot read configuration data for " + path, e);
        }
    }
}
