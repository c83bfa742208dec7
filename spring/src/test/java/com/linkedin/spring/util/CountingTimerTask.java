/*
 * Counts its runs down on a latch that opens after the third run.
 */
package com.linkedin.spring.util;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class CountingTimerTask extends TimerTask
{
  public final CountDownLatch runs = new CountDownLatch(3);

  public void run()
  {
    runs.countDown();
  }
}
