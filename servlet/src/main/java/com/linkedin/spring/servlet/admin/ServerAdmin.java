/*
 * Single-method contract for anything that can report the server's health.
 */
package com.linkedin.spring.servlet.admin;

public interface ServerAdmin
{
  HealthStatus getHealthStatus();
}
