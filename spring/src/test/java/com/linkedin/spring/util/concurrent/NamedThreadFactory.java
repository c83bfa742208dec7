/*
 * Names every thread "named", which the executor test reads back to see that the configured
 * factory is used.
 */
package com.linkedin.spring.util.concurrent;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory
{
  public Thread newThread(Runnable r)
  {
    return new Thread(r, "named");
  }
}
