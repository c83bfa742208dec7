/*
 * Management interface for reading and setting the health flag, where true means GOOD.
 */
package com.linkedin.spring.servlet.admin;

public interface ControllableServerAdminImplMBean
{
  boolean isGood();
  void setGood(boolean goodNotBad);
  
}
