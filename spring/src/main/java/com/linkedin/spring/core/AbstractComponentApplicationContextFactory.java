/*
 * Merges configuration properties from an ordered list of resources into one map. The filename
 * suffix of each resource chooses how it is read: a Java properties file, a .cfg file read by
 * CfgReader, or a Spring config file whose config bean is a map. Every source goes through
 * processProperties, so the first definition of a key wins and later differing values are only
 * logged. Subclasses supply the Spring context for a location; it is refreshed for Spring config
 * files, while for .cfg files only its class loader is used. The public entry points return the
 * merged map as a DataAccessor, a raw map, or a tree split on TREE_PROPERTY_SEPARATOR.
 */
package com.linkedin.spring.core;

import com.linkedin.cfg.impl.ap.CfgReader;
import com.linkedin.cfg.model.AvailableProperty;
import com.linkedin.cfg.model.ConfigProperty;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.spring.util.tree.TreeNode;
import com.linkedin.spring.util.tree.TreeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.xeril.log.Log;
import org.xeril.util.Utils;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MapDataAccessor;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoader;
import org.xeril.util.io.resource.ResourceManager;

public abstract class AbstractComponentApplicationContextFactory implements ComponentApplicationContextFactory
{
  public static final String MODULE = AbstractComponentApplicationContextFactory.class.getName();
  public static final Log log = LiSpringLog.getLog(MODULE);
  
  public AbstractComponentApplicationContextFactory()
  {
  }
  
  /**
   * Called once per Spring config or .cfg location. mergeSpringConfig adds a post-processor to the
   * returned context before refreshing it, and mergeCfg2 only asks it for a class loader.
   */
  protected abstract ConfigurableApplicationContext createSpringConfigApplicationContext(Resource location);
  
  
  private void mergeSpringConfig(Resource location,
                                 final Map<String,Object> properties,
                                 final ResourceManager resourceManager)
  { 
    if (log.isDebugEnabled())
    {
      log.debug("Loading spring config file "+location);
    }
    
    ConfigurableApplicationContext factory = createSpringConfigApplicationContext(location);
    
    // The post-processor runs during refresh, before bean creation, so the property editors and
    // the resource manager singleton are already in place when the config bean's values are
    // converted.
    factory.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor()
    {
      public void postProcessBeanFactory(ConfigurableListableBeanFactory clbf)
        throws BeansException
      {
        clbf.addPropertyEditorRegistrar(new ComponentPropertyEditorRegistrar(resourceManager));
        
        // The resource manager is null when reached through loadProperties(Resource...) or
        // loadPropertiesToTree, so nothing is registered under the resource manager bean name in
        // that case.
        if (resourceManager != null)
        { 
          // Make resource manager singleton globally available
          clbf.registerSingleton(ComponentConstants.APP_RESOURCE_MANAGER_BEAN_NAME, resourceManager); 
        }        
      } 
    });
    
    factory.refresh();
    
    // The config bean must be a Map keyed by String; its entries are merged after whatever earlier
    // resources already contributed.
    Map<String,Object> props = (Map<String,Object>)factory.getBean(ComponentConstants.CONFIG_BEAN_NAME);
    processProperties(props.entrySet(), properties);
  }
  
  private static void mergeProperties(Resource location,
                                      Map<String,Object> properties)
    throws IOException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Loading properties config file "+location);
    }
    
    Properties props = new Properties();
    InputStream is = location.getInputStream();
    try
    {
      // The finally block closes the stream even when load fails on malformed input.
      props.load(is);
    }
    finally
    {
      is.close();
    }
    
    processProperties(props.entrySet(), properties);
  }
  
  private void mergeCfg2(Resource location,
                         final Map<String,Object> properties,
                         final ResourceManager resourceManager)
    throws IOException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Loading properties cfg2 file "+location);
    }
    
    // Exposes the resource manager, possibly null, under its bean name to the value construction
    // below.
    Map<String,Object> objects = Collections.singletonMap(ComponentConstants.APP_RESOURCE_MANAGER_BEAN_NAME,(Object) resourceManager);
    
    // This context is never refreshed here; only its class loader is used to construct property
    // values.
    ConfigurableApplicationContext factory = createSpringConfigApplicationContext(location);
    
    Map<String,Object> props = new HashMap<String,Object>();
    
    InputStream is = location.getInputStream();   
    try
    {
      CfgReader reader = new CfgReader();
      
      for (ConfigProperty cp : reader.load(location))
      {
        // Every property read from the file is cast to AvailableProperty, so any other
        // ConfigProperty type fails with a ClassCastException.
        AvailableProperty ap = (AvailableProperty)cp;
        
        try
        {
          props.put(ap.getName(), ap.getValue().constructValue(factory.getClassLoader(), objects));
        }
        catch(Exception e)
        {
          // One failing value aborts the whole load, and the IOException names the property whose
          // value could not be built.
          throw new IOException("Unable to construct a value for "+ap.getName(), e);
        }
      }
    }
    finally
    {
      is.close();
    }
    
    processProperties(props.entrySet(), properties);
  }
  
  /**
   * First value wins. For example, if a.properties sets x=1 and a later b.properties sets x=2, the
   * map keeps 1 and a warning lists 2 as discarded. An equal repeat, checked with Utils.isEqual,
   * is accepted silently. Keys are cast to String.
   */
  private static <T> void processProperties(Set<Map.Entry<T, Object>> entries,
                                         Map<String,Object> properties)
  {
    for (Map.Entry<T, Object> entry : entries)
    { 
      String key = (String)entry.getKey();

      if (!properties.containsKey(key))
      {
        Object value = entry.getValue();
        properties.put(key, value);
      }
      else if (!Utils.isEqual(entry.getValue(), properties.get(key)))
      {
        log.warn("Property ${" + key + "} defined multiple times. "
                 + "Value used [" + properties.get(key) + "]. "
                 + "Value discarded [" + entry.getValue() + "]");
      }
    }
    
  }
  
  public DataAccessor loadProperties(ResourceLoader resourceLoader,
                                     String... locations)
    throws IOException
  {
    // Locations are resolved in order, and that order later decides which definition of a
    // duplicate key wins.
    Resource[] resources = new Resource[locations.length];
    
    for (int i = 0 ; i < locations.length ; i++ )
    { 
      String location = locations[i];
      resources[i] = resourceLoader.getResource(location);
    }
    
    // Delegates with a null resource manager.
    return loadProperties(resources);
  }

  public DataAccessor loadProperties(ResourceManager resourceManager,
                                     Resource... propertiesLocation)
    throws IOException
  {
    return doLoadProperties(resourceManager, propertiesLocation);
  }
  
  private MapDataAccessor doLoadProperties(ResourceManager resourceManager,
                                           Resource... propertiesLocation)
    throws IOException
  {
    // Each call starts from an empty map, so nothing carries over between loads.
    Map<String, Object> properties = new HashMap<String, Object>();
    for (Resource location : propertiesLocation)
    {
      String filename = location.getFilename();
      
      // The first missing resource stops the loop, and whatever was merged from earlier resources
      // is discarded with the exception.
      if (!location.exists())
      {
        throw new FileNotFoundException("no such resource "+location);
      }
      else if (filename.endsWith(ComponentConstants.PROPERTIES_FILE_SUFFIX))
      {
        mergeProperties(location, properties);
      }
      else if (filename.endsWith(".cfg"))
      {
        mergeCfg2(location, properties, resourceManager);
      }
      else if (filename.endsWith(ComponentConstants.SPRING_CONFIG_FILE_SUFFIX))
      {
        mergeSpringConfig(location, properties, resourceManager);
      }
      else
      {
        // Any suffix other than the three supported kinds is rejected rather than skipped.
        throw new IOException("invalid properties file "+filename);
      }
    }
    
    return new MapDataAccessor(properties);
  }
  
  public Map<String,Object> loadPropertiesToMap(ResourceManager resourceManager,
                                    Resource... propertyResources)
    throws IOException
  { 
    return doLoadProperties(resourceManager, propertyResources).getRawMap();
  }
  
  public TreeNode<DataAccessor> loadPropertiesToTree(Resource... propertiesLocation)
    throws IOException
  { 
    // A null resource manager is passed, so Spring config files loaded this way get no resource
    // manager singleton.
    Map<String, Object> propMap = loadPropertiesToMap(null, propertiesLocation);
    return TreeUtils.mapToDataAccessorTree(propMap, TREE_PROPERTY_SEPARATOR);
  }

  public DataAccessor loadProperties(Resource... propertiesLocation)
    throws IOException
  {
    return loadProperties(null,propertiesLocation);
  }
  
}
