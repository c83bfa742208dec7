// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

public interface Destroyable extends Terminable
{
    void destroy();
}
