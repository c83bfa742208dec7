/*
 * Lets a wrapped ServerAdmin be switched off by configuration. When disabled, getHealthStatus
 * returns a shared GOOD status without calling the wrapped admin; otherwise it forwards the call.
 * The flag is fixed at construction, and an info line is logged when the admin starts out
 * disabled. The nested Config bean obtains the wrapped admin through ConfigHelper.getRequired and
 * leaves the admin enabled unless told otherwise.
 */
package com.linkedin.spring.servlet.admin;

import org.xeril.log.Log;
import org.xeril.util.config.ConfigHelper;

import com.linkedin.spring.servlet.admin.HealthStatus.StatusCode;

public class DisableableServerAdmin implements ServerAdmin
{
  private static final Log      log         = Log.getLog(DisableableServerAdmin.class.getName());
  
  private static final HealthStatus GOOD_STATUS = new HealthStatus(StatusCode.GOOD, null);

  private final ServerAdmin     _serverAdmin;
  private final boolean         _disabled;
  
  public DisableableServerAdmin(Config config)
  {
    this(config.getServerAdmin(), config.isDisabled());
  }

  public DisableableServerAdmin(ServerAdmin serverAdmin, boolean disabled)
  {
    _serverAdmin = serverAdmin;
    _disabled = disabled;
    if (_disabled)
    {
      log.info("ServerAdmin (" + serverAdmin + ") is disabled");
    }
  }

  @Override
  public HealthStatus getHealthStatus()
  {
    // A disabled admin never calls the wrapped admin, so a failing dependency cannot turn the
    // result BAD.
    return _disabled ? GOOD_STATUS : _serverAdmin.getHealthStatus();
  }
  
  public static class Config
  {
    private ServerAdmin serverAdmin;
    private boolean _disabled = false;

    public ServerAdmin getServerAdmin()
    {
      return ConfigHelper.getRequired(serverAdmin);
    }

    public void setServerAdmin(ServerAdmin serverAdmin)
    {
      this.serverAdmin = serverAdmin;
    }

    public boolean isDisabled()
    {
      return _disabled;
    }

    public void setDisabled(boolean disabled)
    {
      _disabled = disabled;
    }
  }
}
