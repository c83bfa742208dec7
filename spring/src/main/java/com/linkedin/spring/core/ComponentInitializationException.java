/*
 * Unchecked exception for failures while setting up a component, built from a message and an
 * optional cause.
 */
package com.linkedin.spring.core;

import org.springframework.beans.factory.BeanInitializationException;

public class ComponentInitializationException extends BeanInitializationException
{
  private static final long serialVersionUID = 1L;

  public ComponentInitializationException(String msg)
  {
    super(msg);
  }

  public ComponentInitializationException(String msg, Throwable e)
  {
    super(msg, e);
  }

}
