/*
 * Combines several ServerAdmin checks into one. getHealthStatus asks each admin in list order and
 * returns the first BAD status it sees, skipping the rest, or a shared GOOD status if none is BAD.
 * The list is copied into a CopyOnWriteArrayList at construction, and the nested Config bean
 * supplies it through ConfigHelper.getRequired.
 */
package com.linkedin.spring.servlet.admin;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xeril.util.config.ConfigHelper;

import com.linkedin.spring.servlet.admin.HealthStatus.StatusCode;

public class CompositeServerAdmin implements ServerAdmin
{
  private static final HealthStatus GOOD_STATUS = new HealthStatus(StatusCode.GOOD, null);
  
  private final List<ServerAdmin> _serverAdmins;
  
  public CompositeServerAdmin(Config config)
  {
    this(config.getServerAdmins());
  }
  
  public CompositeServerAdmin(Collection<? extends ServerAdmin> serverAdmins)
  {
    _serverAdmins = new CopyOnWriteArrayList<ServerAdmin>(serverAdmins);
  }
  
  @Override
  public HealthStatus getHealthStatus()
  {
    // With an empty list the loop does nothing and the result is GOOD.
    for (ServerAdmin serverAdmin : _serverAdmins)
    {
      HealthStatus result = serverAdmin.getHealthStatus();
      if (result.getStatusCode().equals(StatusCode.BAD))
      {
        return result;
      }
    }
    return GOOD_STATUS;
  }

  public static class Config
  {
    private List<ServerAdmin> _serverAdmins;
    
    public List<ServerAdmin> getServerAdmins()
    {
      return ConfigHelper.getRequired(_serverAdmins);
    }
    
    public void setServerAdmins(List<ServerAdmin> serverAdmins)
    {
      _serverAdmins = serverAdmins;
    }
  }
}
