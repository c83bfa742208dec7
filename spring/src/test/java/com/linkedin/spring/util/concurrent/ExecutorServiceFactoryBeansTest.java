/*
 * Tests the executor factory beans. Pools built from executors/executors.spring take their thread
 * factory, keep-alive and sizing from config. A directly built async pool with a small queue and
 * DiscardPolicy returns to one thread after overload. A definition missing a required value fails
 * with MissingConfigParameterException as the root cause.
 */
package com.linkedin.spring.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.spring.util.TestContexts;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.xeril.util.clock.Timespan;
import org.xeril.util.config.ConfigHelper.MissingConfigParameterException;

public class ExecutorServiceFactoryBeansTest
{
  @Test
  public void executorsAreBuiltFromTheirConfig() throws Exception
  {
    ConfigurableApplicationContext ctx = TestContexts.create("executors/executors.spring");
    // One release latch holds every blocking task until the finally block.
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch plainStarted = new CountDownLatch(3);
    CountDownLatch asyncStarted = new CountDownLatch(3);
    ExecutorService plain = (ExecutorService) ctx.getBean("plain");
    ExecutorService async = (ExecutorService) ctx.getBean("async");
    try
    {
      // thread factory and ttl come from the config
      assertEquals("named", plain.submit(new Callable<String>()
      {
        public String call()
        {
          return Thread.currentThread().getName();
        }
      }).get(5, TimeUnit.SECONDS));
      // The configured ttl becomes the keep-alive time, 1000 ms.
      assertEquals(1000, ((ThreadPoolExecutor) plain).getKeepAliveTime(TimeUnit.MILLISECONDS));

      // with an unbounded queue the plain pool stays at min threads; the async one grows to max
      for (int i = 0; i < 3; i++)
      {
        plain.execute(blocking(plainStarted, release));
      }
      // Three tasks on an unbounded queue: one runs and two wait in the queue, so no thread is
      // added beyond the core one.
      assertEquals(1, ((ThreadPoolExecutor) plain).getPoolSize());
      for (int i = 0; i < 3; i++)
      {
        async.execute(blocking(asyncStarted, release));
      }
      assertTrue(asyncStarted.await(5, TimeUnit.SECONDS));
      // At most one plain task can be running, so at least two of its three counts remain.
      assertTrue(plainStarted.getCount() >= 2);
    }
    finally
    {
      // Released before closing so the blocked tasks end instead of waiting out their five
      // seconds.
      release.countDown();
      ctx.close();
      plain.shutdown();
      async.shutdown();
    }
    // tasks the handler drops are not counted as the pool's: once idle again, it takes quick
    // tasks one after another on its one thread
    ThreadPoolExecutor discarding = (ThreadPoolExecutor) new AsyncExecutorServiceFactoryBean(
        1, 4, new Timespan(100), new ArrayBlockingQueue<Runnable>(2), null,
        new ThreadPoolExecutor.DiscardPolicy()).getObject();
    // Core one, queue two, max four: of ten tasks one goes to the core thread, two to the queue
    // and three to new threads up to four, and the last four are discarded.
    CountDownLatch releaseAll = new CountDownLatch(1);
    // Only the four running tasks count this down; the two queued ones run after the release.
    CountDownLatch started = new CountDownLatch(4);
    for (int i = 0; i < 10; i++)
    {
      discarding.execute(blocking(started, releaseAll));
    }
    assertTrue(started.await(5, TimeUnit.SECONDS));
    releaseAll.countDown();
    for (int i = 0; i < 3; i++)
    {
      // six ran (four refused), then one a round; wait until it has ended and the pool shrunk
      while (discarding.getCompletedTaskCount() < 6 + i || discarding.getActiveCount() > 0
             || discarding.getPoolSize() > 1)
      {
        Thread.sleep(10);
      }
      // releaseAll is already open, so each of these tasks ends at once.
      discarding.execute(blocking(new CountDownLatch(1), releaseAll));
    }
    // Each quick task went to the queue for the idle core thread, so no new thread was started.
    assertEquals(1, discarding.getPoolSize());
    discarding.shutdown();
  }

  /**
   * Counts started, then waits up to five seconds for release; an interrupt ends the wait, and the
   * interrupt flag is set again for the pool thread.
   */
  private static Runnable blocking(final CountDownLatch started, final CountDownLatch release)
  {
    return new Runnable()
    {
      public void run()
      {
        started.countDown();
        try
        {
          release.await(5, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
      }
    };
  }

  @Test
  public void missingRequiredValueFails() throws Exception
  {
    try
    {
      TestContexts.create("executors/missing.spring");
      fail();
    }
    catch (Exception e)
    {
      Throwable t = e;
      // The failure is wrapped by the context build, so the test walks to the innermost cause.
      while (t.getCause() != null)
      {
        t = t.getCause();
      }
      assertTrue(t.toString(), t instanceof MissingConfigParameterException);
    }
  }
}
