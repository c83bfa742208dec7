/*
 * Result of one health check: a GOOD or BAD code, fixed at construction, plus an optional
 * throwable explaining a failure, where null means none.
 */
package com.linkedin.spring.servlet.admin;

public class HealthStatus
{
  public enum StatusCode
  {
    GOOD, BAD
  }

  private final StatusCode _statusCode;
  private final Throwable  _throwable;

  public HealthStatus(StatusCode statusCode, Throwable throwable)
  {
    _statusCode = statusCode;
    _throwable = throwable;
  }

  public StatusCode getStatusCode()
  {
    return _statusCode;
  }

  public Throwable getThrowable()
  {
    return _throwable;
  }
}
