/*
 * Resolves a relative path against a base Resource and publishes the result as a Spring singleton.
 * The Config form takes a required base resource and a path and calls createRelative on the base,
 * while the plain constructor publishes a resource unchanged. getObject returns the same instance
 * on every call, and getObjectType reports that instance's runtime class.
 */
package com.linkedin.spring.util;

import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.config.ConfigHelper;
import org.xeril.util.io.resource.Resource;

public class RelativeResourceFactoryBean implements FactoryBean
{
  private final Resource _resource;

  public RelativeResourceFactoryBean(Resource resource)
  {
    _resource = resource;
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
    private Resource _resource;
    private String _relativePath;

    public Config() {}

    public String getRelativePath()
    {
      return _relativePath;
    }

    public void setRelativePath(String relativePath)
    {
      _relativePath = relativePath;
    }

    public Resource getResource()
    {
      // The base is checked by ConfigHelper.getRequired before use, whereas the relative path is
      // passed to createRelative as set, null included.
      return ConfigHelper.getRequired(_resource);
    }

    public void setResource(Resource resource)
    {
      _resource = resource;
    }
  }

  public RelativeResourceFactoryBean(Config config)
  {
    this(config.getResource().createRelative(config.getRelativePath()));
  }
}
