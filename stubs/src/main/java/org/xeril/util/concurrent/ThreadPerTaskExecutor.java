// Stand-in for the outside library org.xeril.util.concurrent: only the members this project calls.
package org.xeril.util.concurrent;

import java.util.concurrent.Executor;

/** Runs each task in a new daemon thread. */
public class ThreadPerTaskExecutor implements Executor
{
    @Override
    public void execute(Runnable command)
    {
        Thread thread = new Thread(command);
        thread.setDaemon(true);
        thread.start();
    }
}
