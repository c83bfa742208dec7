/*
 * Builds one AsyncThreadPoolExecutor at construction and publishes it as a Spring singleton typed
 * as ExecutorService. The Config constructor reads the thread counts, time span and queue, which
 * are required, plus an optional thread factory and rejection handler, and passes them all to the
 * six-argument constructor. That constructor picks one of four AsyncThreadPoolExecutor
 * constructors according to which optional arguments are null, so neither optional argument
 * reaches the executor as null.
 */
package com.linkedin.spring.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.clock.Timespan;
import org.xeril.util.config.ConfigHelper;

public class AsyncExecutorServiceFactoryBean implements FactoryBean
{
  /**
   * Created once in the constructor; getObject returns this same instance on every call.
   */
  private final ExecutorService _executor;

  public AsyncExecutorServiceFactoryBean(Config config)
  {
    this(config.getMinThreads(), config.getMaxThreads(), config.getTtl(),
         config.getBlockingQueue(), config.getThreadFactory(), config.getRejectedExecutionHandler());
  }
  
  /**
   * minThreads, maxThreads and the queue reach the executor unchanged. ttl must be non-null
   * because every branch converts it through getDurationInMilliseconds and pairs the result with
   * TimeUnit.MILLISECONDS.
   */
  public AsyncExecutorServiceFactoryBean(int minThreads, int maxThreads, Timespan ttl,
                                    BlockingQueue<Runnable> blockingQueue,
                                    ThreadFactory threadFactory,
                                    RejectedExecutionHandler rejectedExecutionHandler)
  {
    // Both optional arguments are present, so the seven-argument form receives both the factory
    // and the handler.
    if (rejectedExecutionHandler != null)
    {
      if (threadFactory != null)
      {
        _executor = new AsyncThreadPoolExecutor(minThreads, maxThreads,
                                                ttl.getDurationInMilliseconds(),
                                                TimeUnit.MILLISECONDS,
                                                blockingQueue, threadFactory,
                                                rejectedExecutionHandler);
      } else {
        // Handler only: the factory argument is left out of the call.
        _executor = new AsyncThreadPoolExecutor(minThreads, maxThreads,
                                                ttl.getDurationInMilliseconds(),
                                                TimeUnit.MILLISECONDS,
                                                blockingQueue, rejectedExecutionHandler);
      }
    } else {
      // No handler: the choice now rests on the factory alone.
      if (threadFactory != null)
      {
        _executor = new AsyncThreadPoolExecutor(minThreads, maxThreads,
                                                ttl.getDurationInMilliseconds(),
                                                TimeUnit.MILLISECONDS,
                                                blockingQueue, threadFactory);
      } else {
        // Neither optional argument is set, so only the thread counts, time span and queue are
        // passed.
        _executor = new AsyncThreadPoolExecutor(minThreads, maxThreads,
                                                ttl.getDurationInMilliseconds(),
                                                TimeUnit.MILLISECONDS,
                                                blockingQueue);
      }
    }
  }

  public Object getObject() throws Exception
  {
    return _executor;
  }

  /**
   * Reports the interface rather than the concrete executor class, so the bean is matched and seen
   * as an ExecutorService.
   */
  public Class getObjectType()
  {
    return ExecutorService.class;
  }

  public boolean isSingleton()
  {
    return true;
  }

  public static class Config
  {
    /**
     * Kept as Integer so an unset value stays null and is checked by ConfigHelper.getRequired in
     * the getter; the Config constructor then unboxes it to int.
     */
    private Integer _minThreads;
    private Integer _maxThreads;
    private Timespan _ttl;
    private BlockingQueue<Runnable> _blockingQueue;
    private RejectedExecutionHandler _rejectedExecutionHandler;
    private ThreadFactory _threadFactory;

    public Config() {}

    public Integer getMinThreads()
    {
      return ConfigHelper.getRequired(_minThreads);
    }

    public void setMinThreads(Integer minThreads)
    {
      _minThreads = minThreads;
    }

    public Integer getMaxThreads()
    {
      return ConfigHelper.getRequired(_maxThreads);
    }

    public void setMaxThreads(Integer maxThreads)
    {
      _maxThreads = maxThreads;
    }

    public Timespan getTtl()
    {
      return ConfigHelper.getRequired(_ttl);
    }

    public void setTtl(Timespan ttl)
    {
      _ttl = ttl;
    }

    public BlockingQueue<Runnable> getBlockingQueue()
    {
      return ConfigHelper.getRequired(_blockingQueue);
    }

    public void setBlockingQueue(BlockingQueue<Runnable> blockingQueue)
    {
      _blockingQueue = blockingQueue;
    }

    /**
     * Optional: returns null when unset, and that selects a constructor without a handler.
     */
    public RejectedExecutionHandler getRejectedExecutionHandler()
    {
      return _rejectedExecutionHandler;
    }

    public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler)
    {
      _rejectedExecutionHandler = rejectedExecutionHandler;
    }

    /**
     * Optional: returns null when unset, and that selects a constructor without a thread factory.
     */
    public ThreadFactory getThreadFactory()
    {
      return _threadFactory;
    }

    public void setThreadFactory(ThreadFactory threadFactory)
    {
      _threadFactory = threadFactory;
    }
  }
}
