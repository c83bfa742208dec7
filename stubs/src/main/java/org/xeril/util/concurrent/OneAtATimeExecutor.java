// Stand-in for the outside library org.xeril.util.concurrent: only the members this project calls.
package org.xeril.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.xeril.util.clock.Timespan;

/**
 * Runs at most one task at a time on the executor it wraps. A task given while another runs waits
 * up to the timeout for it to end, then is rejected.
 */
public class OneAtATimeExecutor implements Executor
{
    private final Executor _executor;
    private final Timespan _timeout;
    private final Semaphore _running = new Semaphore(1);

    public OneAtATimeExecutor(Executor executor, Timespan timeout)
    {
        _executor = executor;
        _timeout = timeout;
    }

    @Override
    public void execute(final Runnable command)
    {
        try
        {
            if (!_running.tryAcquire(_timeout.getDurationInMilliseconds(), TimeUnit.MILLISECONDS))
            {
                throw new RejectedExecutionException("a task is still running");
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException(e);
        }
        try
        {
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        command.run();
                    }
                    finally
                    {
                        _running.release();
                    }
                }
            });
        }
        catch (RuntimeException e)
        {
            _running.release();
            throw e;
        }
    }
}
