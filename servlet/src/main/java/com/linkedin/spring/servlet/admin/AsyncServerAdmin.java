/*
 * Wraps another ServerAdmin so that its health check runs on a separate executor and is bounded by
 * a timeout. getHealthStatus packages the wrapped call in a FutureTask, hands it to a
 * OneAtATimeExecutor built over a ThreadPerTaskExecutor, and then waits up to the same timespan
 * for the answer. A timeout or any exception is turned into a BAD status that carries the
 * throwable.
 */
package com.linkedin.spring.servlet.admin;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.xeril.log.Log;
import org.xeril.util.clock.Timespan;
import org.xeril.util.concurrent.OneAtATimeExecutor;
import org.xeril.util.concurrent.ThreadPerTaskExecutor;

import com.linkedin.spring.servlet.admin.HealthStatus.StatusCode;

public class AsyncServerAdmin implements ServerAdmin
{
  public static final String          MODULE = AsyncServerAdmin.class.getName();
  public static final Log             log    = Log.getLog(MODULE);

  private final Executor              _executor;
  private final Timespan              _timeout;
  private final ServerAdmin           _serverAdmin;

  public AsyncServerAdmin(ServerAdmin serverAdmin, Timespan timeout)
  {
    _serverAdmin = serverAdmin;
    _executor = new OneAtATimeExecutor(new ThreadPerTaskExecutor(), timeout);
    _timeout = timeout;
  }

  @Override
  public HealthStatus getHealthStatus()
  {
    FutureTask<HealthStatus> task =
        new FutureTask<HealthStatus>(new Callable<HealthStatus>()
        {
          @Override
          public HealthStatus call() throws Exception
          {
            return _serverAdmin.getHealthStatus();
          }
        });
    try
    {
      _executor.execute(task);
      // The wait uses the configured Timespan in milliseconds. A TimeoutException from get, or an
      // ExecutionException wrapping the admin's own exception, lands in the catch below.
      return task.get(_timeout.getDurationInMilliseconds(), TimeUnit.MILLISECONDS);
    }
    catch (Throwable th)
    {
      // a timeout or any failure of the wrapped admin counts as bad health
      return new HealthStatus(StatusCode.BAD, th);
    }
  }
}
