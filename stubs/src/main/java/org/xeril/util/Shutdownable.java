// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

public interface Shutdownable extends Terminable
{
    void shutdown();

    void waitForShutdown() throws InterruptedException, IllegalStateException;

    void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException;
}
