package com.linkedin.spring.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor that starts a new thread, up to maxThreads, for a task that finds every
 * thread busy, rather than queueing it: tasks run at once while the pool can grow, and the queue
 * only holds them once maxThreads are busy. Threads above minThreads exit after the ttl idle.
 */
public class AsyncThreadPoolExecutor extends ThreadPoolExecutor
{
  public AsyncThreadPoolExecutor(int minThreads, int maxThreads, long ttl, TimeUnit unit,
                                 BlockingQueue<Runnable> blockingQueue)
  {
    super(minThreads, maxThreads, ttl, unit, blockingQueue);
  }

  public AsyncThreadPoolExecutor(int minThreads, int maxThreads, long ttl, TimeUnit unit,
                                 BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory)
  {
    super(minThreads, maxThreads, ttl, unit, blockingQueue, threadFactory);
  }

  public AsyncThreadPoolExecutor(int minThreads, int maxThreads, long ttl, TimeUnit unit,
                                 BlockingQueue<Runnable> blockingQueue,
                                 RejectedExecutionHandler rejectedExecutionHandler)
  {
    super(minThreads, maxThreads, ttl, unit, blockingQueue, rejectedExecutionHandler);
  }

  public AsyncThreadPoolExecutor(int minThreads, int maxThreads, long ttl, TimeUnit unit,
                                 BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory,
                                 RejectedExecutionHandler rejectedExecutionHandler)
  {
    super(minThreads, maxThreads, ttl, unit, blockingQueue, threadFactory, rejectedExecutionHandler);
  }

  @Override
  public synchronized void execute(Runnable task)
  {
    int poolSize = getPoolSize();
    if (poolSize < getCorePoolSize() || getActiveCount() < poolSize
        || poolSize >= getMaximumPoolSize())
    {
      super.execute(task);
      return;
    }
    // Every thread is busy and the pool may grow: raising the core size for this call makes the
    // executor start a thread for the task; the extra thread then times out like any above min.
    int corePoolSize = getCorePoolSize();
    setCorePoolSize(poolSize + 1);
    try
    {
      super.execute(task);
    }
    finally
    {
      setCorePoolSize(corePoolSize);
    }
  }

  /**
   * A thread still starting, or between taking a task and running it, does not count as active
   * in execute, so a task may be queued although no thread is left for it. Each thread checks
   * again as it starts a task: if tasks wait while every thread is busy, one more is started.
   */
  @Override
  protected void beforeExecute(Thread thread, Runnable task)
  {
    if (getQueue().isEmpty())
    {
      return;
    }
    synchronized (this)
    {
      int poolSize = getPoolSize();
      int corePoolSize = getCorePoolSize();
      if (!getQueue().isEmpty() && getActiveCount() >= poolSize && poolSize >= corePoolSize
          && poolSize < getMaximumPoolSize())
      {
        // Raising the core size starts a thread for the queue; it then times out like any above min.
        setCorePoolSize(poolSize + 1);
        setCorePoolSize(corePoolSize);
      }
    }
  }
}
