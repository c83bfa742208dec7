package com.linkedin.spring.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadPoolExecutor that starts a new thread, up to maxThreads, for a task that finds every
 * thread busy, rather than queueing it: tasks run at once while the pool can grow, and the queue
 * only holds them once maxThreads are busy. Threads above minThreads exit after the ttl idle.
 */
public class AsyncThreadPoolExecutor extends ThreadPoolExecutor
{
  /** Tasks given and not yet run to their end, queued ones included. */
  private final AtomicInteger _unfinishedTasks = new AtomicInteger();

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
    int corePoolSize = getCorePoolSize();
    // When every thread has a task and the pool may grow, raising the core size for this call
    // makes the executor start a thread for the task; the extra thread then times out like any
    // above min.
    boolean grow = _unfinishedTasks.incrementAndGet() > poolSize && poolSize >= corePoolSize
        && poolSize < getMaximumPoolSize();
    if (grow)
    {
      setCorePoolSize(poolSize + 1);
    }
    try
    {
      super.execute(task);
    }
    catch (RuntimeException e)
    {
      _unfinishedTasks.decrementAndGet();
      throw e;
    }
    finally
    {
      if (grow)
      {
        setCorePoolSize(corePoolSize);
      }
    }
  }

  @Override
  protected void afterExecute(Runnable task, Throwable th)
  {
    _unfinishedTasks.decrementAndGet();
  }
}
