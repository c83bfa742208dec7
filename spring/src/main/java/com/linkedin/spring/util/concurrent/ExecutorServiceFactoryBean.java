/*
 * Builds one java.util.concurrent.ThreadPoolExecutor when constructed and publishes it as a Spring
 * singleton typed as ExecutorService. Config holds the core and maximum thread counts, the
 * keep-alive span and the work queue as required values, and the thread factory and rejection
 * handler as optional ones. The Config constructor forwards all of them to the six-argument
 * constructor. That constructor selects among four ThreadPoolExecutor constructors, so an absent
 * option falls back to the library default instead of being passed as null.
 */
package com.linkedin.spring.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.clock.Timespan;
import org.xeril.util.config.ConfigHelper;

public class ExecutorServiceFactoryBean implements FactoryBean
{
  private final ExecutorService _executor;

  public ExecutorServiceFactoryBean(Config config)
  {
    this(config.getMinThreads(), config.getMaxThreads(), config.getTtl(),
         config.getBlockingQueue(), config.getThreadFactory(), config.getRejectedExecutionHandler());
  }
  
  /**
   * minThreads is the core size and maxThreads the maximum. ThreadPoolExecutor throws
   * IllegalArgumentException when minThreads is negative, when maxThreads is not positive or is
   * below minThreads, or when the keep-alive is negative, and NullPointerException for a null
   * queue. With an unbounded queue, threads beyond the core count are never started, so maxThreads
   * then has no effect.
   */
  public ExecutorServiceFactoryBean(int minThreads, int maxThreads, Timespan ttl,
                                    BlockingQueue<Runnable> blockingQueue,
                                    ThreadFactory threadFactory,
                                    RejectedExecutionHandler rejectedExecutionHandler)
  {
    if (rejectedExecutionHandler != null)
    {
      if (threadFactory != null)
      {
        // ttl becomes the keep-alive in milliseconds: idle threads above the core count end after
        // that long.
        _executor = new ThreadPoolExecutor(minThreads, maxThreads,
                                           ttl.getDurationInMilliseconds(),
                                           TimeUnit.MILLISECONDS,
                                           blockingQueue, threadFactory,
                                           rejectedExecutionHandler);
      } else {
        // Without a factory the executor uses Executors.defaultThreadFactory().
        _executor = new ThreadPoolExecutor(minThreads, maxThreads,
                                           ttl.getDurationInMilliseconds(),
                                           TimeUnit.MILLISECONDS,
                                           blockingQueue, rejectedExecutionHandler);
      }
    } else {
      if (threadFactory != null)
      {
        // Without a handler the executor uses ThreadPoolExecutor.AbortPolicy, which throws
        // RejectedExecutionException when a task cannot be accepted.
        _executor = new ThreadPoolExecutor(minThreads, maxThreads,
                                           ttl.getDurationInMilliseconds(),
                                           TimeUnit.MILLISECONDS,
                                           blockingQueue, threadFactory);
      } else {
        // Both library defaults apply: the default thread factory and AbortPolicy.
        _executor = new ThreadPoolExecutor(minThreads, maxThreads,
                                           ttl.getDurationInMilliseconds(),
                                           TimeUnit.MILLISECONDS,
                                           blockingQueue);
      }
    }
  }

  /**
   * Returns the executor built at construction, the same instance on every call.
   */
  public Object getObject() throws Exception
  {
    return _executor;
  }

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
     * Kept as Integer so an unset value stays null and is checked by ConfigHelper.getRequired;
     * unboxing to int happens in the Config constructor.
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
     * Optional: null when unset, which selects a constructor that uses AbortPolicy.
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
     * Optional: null when unset, which selects a constructor that uses the default thread factory.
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
