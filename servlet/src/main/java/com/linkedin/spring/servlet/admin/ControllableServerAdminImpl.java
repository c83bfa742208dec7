/*
 * Reports a health status that can be switched between GOOD and BAD at run time through the MBean
 * methods; the volatile field makes each change visible to later health checks on other threads.
 */
package com.linkedin.spring.servlet.admin;

import com.linkedin.spring.servlet.admin.HealthStatus.StatusCode;

public class ControllableServerAdminImpl implements ServerAdmin, 
                                          ControllableServerAdminImplMBean
{
  private volatile StatusCode _statusCode = StatusCode.GOOD;
  
  public HealthStatus getHealthStatus() 
  {
	  return new HealthStatus(_statusCode, null);
  }

@Override
public boolean isGood() {
	return _statusCode.equals(StatusCode.GOOD);
}

@Override
public void setGood(boolean good) {
	if (good)
	{
		_statusCode = StatusCode.GOOD;
	}
	else
	{
		_statusCode = StatusCode.BAD;
	}
}
}
