/*
 * Startable test bean that appends "handed:<name>" and "start:<name>" to a shared static event
 * list and prints a STARTED line. It keeps the last Shutdownable handed to any instance in a
 * static field. When its block flag is set, start() waits on a shared one-shot latch and returns
 * only after other code counts GATE down; from then on every blocking start returns at once.
 */
package com.linkedin.spring.cmdline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.xeril.util.Shutdownable;
import org.xeril.util.ShutdownableInvoker;
import org.xeril.util.Startable;

/** Test Startable: records what it is handed and when it starts; may block in start(). */
public class RecStartable implements Startable, ShutdownableInvoker
{
  static final List<String> EVENTS = new CopyOnWriteArrayList<String>();
  static final CountDownLatch GATE = new CountDownLatch(1);
  static volatile Shutdownable handed;

  private String _name;
  private boolean _block;

  public void setName(String name) { _name = name; }
  public void setBlock(boolean block) { _block = block; }

  public void handleShutdownable(Shutdownable shutdownable)
  {
    handed = shutdownable;
    EVENTS.add("handed:" + _name);
  }

  public void start() throws Exception
  {
    EVENTS.add("start:" + _name);
    System.out.println("STARTED " + _name);
    if (_block)
    {
      GATE.await();
    }
  }
}
