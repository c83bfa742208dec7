/*
 * Bean for the component tests whose public fields let a test read what a context injected,
 * through setters or the Config constructor. Its shutdown and destroy append "shutdown <value>"
 * and "destroy <value>" to the static EVENTS list, so a test can read termination order after
 * clearing it.
 */
package com.linkedin.spring.core;

import java.util.ArrayList;
import java.util.List;

import org.xeril.util.Destroyable;
import org.xeril.util.Shutdownable;
import org.xeril.util.io.resource.Resource;

/** A bean for the component tests; it records its termination calls in EVENTS. */
public class TestBean implements Shutdownable, Destroyable
{
  /**
   * A plain ArrayList shared by all instances; tests clear it themselves.
   */
  public static final List<String> EVENTS = new ArrayList<String>();

  public Object value;
  public Object other;
  public Resource resource;
  public Config config;

  public TestBean() {}

  public TestBean(Config config) { this.config = config; }

  public void setValue(Object value) { this.value = value; }
  public void setOther(Object other) { this.other = other; }
  public void setResource(Resource resource) { this.resource = resource; }

  public void shutdown() { EVENTS.add("shutdown " + value); }
  /**
   * Both waits return at once.
   */
  public void waitForShutdown() {}
  public void waitForShutdown(long timeout) {}
  public void destroy() { EVENTS.add("destroy " + value); }

  public static class Config
  {
    public Object value;
    public void setValue(Object value) { this.value = value; }
  }
}
