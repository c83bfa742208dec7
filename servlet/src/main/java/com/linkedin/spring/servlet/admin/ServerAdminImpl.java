/*
 * Default health check that always reports GOOD with no throwable, building a new status on each
 * call.
 */
package com.linkedin.spring.servlet.admin;

import com.linkedin.spring.servlet.admin.HealthStatus.StatusCode;

public class ServerAdminImpl implements ServerAdmin
{
  @Override
  public HealthStatus getHealthStatus()
  {
    return new HealthStatus(StatusCode.GOOD, null);
  }
}
