/*
 * Loads a Resource from a location through a ResourceLoader and publishes it as a Spring
 * singleton, by default after calling chroot(".") on it. The Config constructor looks up the
 * location in the required loader and forwards the chroot flag. The two-argument constructor
 * applies the flag to a resource already in hand.
 */
package com.linkedin.spring.util;

import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.config.ConfigHelper;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoader;

public class ResourceFactoryBean implements FactoryBean
{
  private final Resource _resource;

  public ResourceFactoryBean(Resource resource, boolean chroot)
  {
    // With chroot false the loaded resource is published as is; otherwise the bean is whatever
    // chroot(".") returns, and getObjectType reports that value's class.
    _resource = chroot ? resource.chroot(".") : resource;
  }

  public Object getObject() throws Exception
  {
    return _resource;
  }

  public Class getObjectType()
  {
    return _resource.getClass();
  }

  public boolean isSingleton()
  {
    return true;
  }

  public static class Config
  {
    private ResourceLoader _resourceLoader;
    private String _location;
    /**
     * True unless setChroot(false) is called, so beans built from Config are chrooted by default.
     */
    private boolean _chroot = true;

    public Config() {}

    public String getLocation()
    {
      return _location;
    }

    public void setLocation(String location)
    {
      _location = location;
    }

    public ResourceLoader getResourceLoader()
    {
      return ConfigHelper.getRequired(_resourceLoader);
    }

    public void setResourceLoader(ResourceLoader resourceLoader)
    {
      _resourceLoader = resourceLoader;
    }

    public boolean isChroot()
    {
      return _chroot;
    }

    public void setChroot(boolean chroot)
    {
      _chroot = chroot;
    }
  }

  public ResourceFactoryBean(ResourceFactoryBean.Config config)
  {
    this(config.getResourceLoader().getResource(config.getLocation()), config.isChroot());
  }
}
