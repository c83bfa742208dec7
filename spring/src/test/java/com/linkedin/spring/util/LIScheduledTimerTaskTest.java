/*
 * Builds misc/timer.spring and waits up to five seconds for its task bean to have run three times,
 * closing the context even when the wait fails.
 */
package com.linkedin.spring.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class LIScheduledTimerTaskTest
{
  @Test
  public void scheduledTaskRunsRepeatedly() throws Exception
  {
    ConfigurableApplicationContext ctx = TestContexts.create("misc/timer.spring");
    try
    {
      assertTrue(((CountingTimerTask) ctx.getBean("task")).runs.await(5, TimeUnit.SECONDS));
    }
    finally
    {
      ctx.close();
    }
  }
}
