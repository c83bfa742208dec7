// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;
import java.net.URI;

/** Makes the resource of a URI with a scheme: "file:" and "jar:file:...!/entry". */
public class URIResourceFactory
{
    public URIResourceFactory()
    {
    }

    /**
     * A file URI gives the file under the file system root "/" (so its path is the absolute path);
     * a jar URI gives the entry under the root of the archive.
     */
    public Resource createResource(URI uri)
    {
        String scheme = uri.getScheme();
        String ssp = uri.getSchemeSpecificPart();
        if ("file".equals(scheme))
        {
            return FileResource.createFromRoot(new File("/")).createRelative(toFile(ssp).getPath());
        }
        int separator = ssp.indexOf("!/");
        if ("jar".equals(scheme) && ssp.startsWith("file:") && separator > 0)
        {
            return new JarResource(toFile(ssp.substring(0, separator)), "/", "/").createRelative(ssp.substring(separator + 2));
        }
        throw new IllegalArgumentException("unsupported URI " + uri);
    }

    /**
     * The absolute file of the decoded part of a file URI: "/abs", "///abs" and "//relative" (as
     * made by "file://" + path) are accepted, a leading "file:" is dropped.
     */
    static File toFile(String path)
    {
        if (path.startsWith("file:"))
        {
            path = path.substring("file:".length());
        }
        if (path.startsWith("//"))
        {
            path = path.substring(2);
        }
        return new File(path).getAbsoluteFile();
    }
}
