// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * A file-like thing under a root. The path is "/"-separated and relative to that root ("/" is the
 * root itself); ".." never climbs above the root.
 */
public interface Resource
{
    boolean exists();

    /** The path from the root this resource was made from, always starting with "/". */
    String getPath();

    /** The last name of the location ("" for the top of a store). */
    String getFilename();

    URI toURI();

    InputStream getInputStream() throws IOException;

    /** Milliseconds since the epoch, 0 when unknown or missing. */
    long lastModified() throws IOException;

    /** The file on the file system; FileNotFoundException when there is none. */
    File getFile() throws IOException;

    /** The direct entries of this directory accepted by the filter, or null when not a directory. */
    Resource[] list(ResourceFilter filter) throws IOException;

    /** The resource at path under this one taken as a directory ("/..." starts from the root). */
    Resource createRelative(String path);

    /** Like createRelative, but the result is a root of its own (path "/"). */
    Resource chroot(String path);

    /** The directory holding this resource, or null for a root. */
    Resource getParentResource();
}
