// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

/** Accepts the resources whose file name ends with the given suffix. */
public class FilenameEndsWithResourceFilter implements ResourceFilter
{
    private final String _suffix;

    public FilenameEndsWithResourceFilter(String suffix)
    {
        _suffix = suffix;
    }

    public boolean accept(Resource resource)
    {
        String filename = resource.getFilename();
        return filename != null && filename.endsWith(_suffix);
    }
}
