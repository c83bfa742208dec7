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
  /** Tasks that a pool thread is running. */
  private final AtomicInteger _runningTasks = new AtomicInteger();
  /** Threads started for a task that they have not begun yet. */
  private final AtomicInteger _startingThreads = new AtomicInteger();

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
    // above min. The queued tasks are those the queue holds, so a task that the rejection
    // handler drops, runs in the caller or queues itself is counted as it ends up.
    boolean grow = _runningTasks.get() + _startingThreads.get() + getQueue().size() >= poolSize
        && poolSize >= corePoolSize && poolSize < getMaximumPoolSize();
    if (grow)
    {
      setCorePoolSize(poolSize + 1);
    }
    if (grow || poolSize < corePoolSize)
    {
      // the executor starts a thread with this task
      _startingThreads.incrementAndGet();
    }
    try
    {
      super.execute(task);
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
  protected void beforeExecute(Thread thread, Runnable task)
  {
    _runningTasks.incrementAndGet();
    // one started thread has begun its task; the count never goes below zero
    int starting;
    do
    {
      starting = _startingThreads.get();
    }
    while (starting > 0 && !_startingThreads.compareAndSet(starting, starting - 1));
  }

  @Override
  protected void afterExecute(Runnable task, Throwable th)
  {
    _runningTasks.decrementAndGet();
  }
}
