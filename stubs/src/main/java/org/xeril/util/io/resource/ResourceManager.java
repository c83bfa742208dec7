// Stand-in for the outside library org.xeril.util.io.resource: only the members this project calls.
package org.xeril.util.io.resource;

import java.io.File;

public interface ResourceManager extends ResourceLoader
{
    File getTmpDir();

    File getMainRootDir();

    Resource getAbsoluteRoot();
}
