// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

public interface Startable
{
    void start() throws Exception;
}
