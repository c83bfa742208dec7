/*
 * Combines several Resources into one ResourceChain and publishes it as a Spring singleton. Config
 * gathers resources through any mix of setters, and each setter appends to one shared list, so the
 * order in which the setters run decides the list order. The Config constructor then hands that
 * list to ResourceChain.create. The string setter looks up each comma-separated entry through the
 * resource loader, so the loader must be set before that setter runs.
 */
package com.linkedin.spring.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.config.ConfigHelper;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceChain;
import org.xeril.util.io.resource.ResourceLoader;
import org.xeril.util.io.resource.URIResourceFactory;

public class ResourceChainFactoryBean implements FactoryBean
{
  private final Resource _resource;

  public ResourceChainFactoryBean(Resource resource)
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
    /**
     * Final and never replaced: each setter appends instead of overwriting, so entries from two
     * setters are both kept, duplicates included.
     */
    private final List<Resource> _resources = new ArrayList<Resource>();
    private ResourceLoader _resourceLoader;
    private URIResourceFactory _uriResourceFactory;

    public Config() {}

    public List<Resource> getResources()
    {
      return _resources;
    }

    /**
     * Appends one resource; despite the singular property name, earlier entries are kept.
     */
    public void setResource(Resource resource)
    {
      _resources.add(resource);
    }

    public void setResources(List<Resource> resources)
    {
      _resources.addAll(resources);
    }

    public void setResources(Resource[] resources)
    {
      _resources.addAll(Arrays.asList(resources));
    }

    public void setResourcesString(String resourcesString)
    {
      // Null or empty input adds nothing and returns before the resource loader is needed.
      if(resourcesString == null || "".equals(resourcesString))
      {
        return;
      }
      // Pieces are not trimmed here; "a,,b" splits into "a", "" and "b", and any piece that
      // Utils.isEmptyString reports empty is skipped.
      String[] res = resourcesString.split(",");
      ResourceLoader loader = getResourceLoader();
      for(String resource : res)
      {
        if(!org.xeril.util.Utils.isEmptyString(resource))
        {
          _resources.add(loader.getResource(resource));
        }
      }
    }

    public void setResourceLoader(ResourceLoader resourceLoader) {
      _resourceLoader = resourceLoader;
    }
    public ResourceLoader getResourceLoader() {
      return ConfigHelper.getRequired(_resourceLoader);
    }

    /**
     * Falls back to the resource loader's own factory when none was set, so this path also needs
     * the loader.
     */
    public URIResourceFactory getUriResourceFactory()
    {
      if (_uriResourceFactory == null) {
        return getResourceLoader().getURIResourceFactory();
      }
      return _uriResourceFactory;
    }

    public void setUriResourceFactory(URIResourceFactory uriResourceFactory)
    {
      _uriResourceFactory = uriResourceFactory;
    }
  }

  public ResourceChainFactoryBean(ResourceChainFactoryBean.Config config)
  {
    this(ResourceChain.create(config.getResources()));
  }
}
