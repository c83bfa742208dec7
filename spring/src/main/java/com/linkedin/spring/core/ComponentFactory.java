package com.linkedin.spring.core;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.configuration.data.ConfigurationDataSource;
import com.linkedin.configuration.data.ConfigurationDataSourceImpl;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.spring.util.tree.EmptyTree;
import com.linkedin.spring.util.tree.TreeNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.xeril.log.Log;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.io.resource.JarResource;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceChain;
import org.xeril.util.io.resource.ResourceLoaderImpl;
import org.xeril.util.io.resource.ResourceManager;
import org.xeril.util.io.resource.ResourceManagerImpl;

/**
 * The ComponentFactory is responsible for instantiating a
 * {@link Component}. There are two ways to construct a ComponentFactory:
 * <ul>
 *   <li>As a root component, from a list of locations (spring files, property files, sar archives or
 *   directories)</li>
 *   <li>As a child component of a parent {@link Component}, e.g. from the {@link ComponentFactoryBean}</li>
 * </ul>
 *
 */
public class ComponentFactory
{
  /**
   * Logger name is the fully qualified class name.
   */
  public static final String MODULE = ComponentFactory.class.getName();
  public static final Log log = LiSpringLog.getLog(MODULE);

  private final String _componentName;

  private final ComponentApplicationContextFactory _applicationContextFactory;

  private final Component _parentComponent;
  private final Map<String, String> _componentMetaData;

  private final ConfigurationDataSource _externalConfigurationDataSource;
  private final GlobalBeans _globalBeans;
  private final Map<String, Object> _wiredProperties;
  private final Map<String, Object> _wiredBeans;
  private final TreeNode<DataAccessor> _injectedProperties;
  private final TreeNode<DataAccessor> _cfg2Properties;
  private final TreeNode<Map<String, Object>> _injectedBeans;

  private final BeanFactory _beanFactory;
  private final String _instanceBeanName;
  private final ResourceManager _resourceManager;
  private final Map<String, Object> _localProperties;

  private final TerminationHandler _terminationHandler;
  private final Resource _componentLocation;
  private final Resource[] _springResources;

  private Component _component;


  /**
   * Creates the factory for the root component (named "root").
   * @param componentMetaData the meta data description of the components
   * @param resourceManager the resource manager for loading resources
   * @param configurationData the configuration data for filling in the cfg values
   * @param locations the resource searched for the code part and/or cfg (e.g. monitor)
   */
  public ComponentFactory(final Map<String, String> componentMetaData,
                          final ResourceManager resourceManager,
                          final List<ConfigurationData> configurationData,
                          final String ... locations)
         throws IOException
  {
    // A root component has no parent, so the injected-properties, cfg2 and injected-beans trees
    // all start empty.
    this(componentMetaData,
         ComponentConstants.TOP_LEVEL_COMPONENT_NAME,
         ComponentApplicationContextFactoryImpl.instance(),
         resourceManager,
         configurationData,
         EmptyTree.INSTANCE,
         EmptyTree.INSTANCE,
         EmptyTree.INSTANCE,
         locations);
  }

  /**
   * This flavor of the constructor accepts the configurationData (and thus load it)
   *
   * @param componentMetaData the meta data description of the components
   * @param componentName the name of this component
   * @param applicationContextFactory the application context factory to be used for building the context
   * @param resourceManager the resource manager for loading resources
   * @param configurationData the configuration data for filling in the cfg values
   * @param injectedProperties the tree of properties that that should be injected in this component
   * @param cfg2Properties the tree of properties that should fills-in the @Cfg / @Key annotations
   * @param injectedBeans the tree of beans that can be injected in this component
   * @param locations the resource searched for the code part and/or cfg (e.g. monitor)
   */
  public ComponentFactory(final Map<String, String> componentMetaData,
                          final String componentName,
                          final ComponentApplicationContextFactory applicationContextFactory,
                          final ResourceManager resourceManager,
                          final List<ConfigurationData> configurationData,
                          final TreeNode<DataAccessor> injectedProperties,
                          final TreeNode<DataAccessor> cfg2Properties,
                          final TreeNode<Map<String, Object>> injectedBeans,
                          final String ... locations)
         throws IOException
  {
    // Wraps the raw configuration list in a data source. Callers that already hold a source use
    // the next constructor to skip this step.
    this(componentMetaData,
         componentName,
         applicationContextFactory,
         resourceManager,
         new ConfigurationDataSourceImpl(configurationData),
         injectedProperties,
         cfg2Properties,
         injectedBeans,
         locations);
  }

  /**
   * This flavor of the constructor accepts the externalConfigurationDataSource (to avoid loading it)
   *
   * @param componentMetaData the meta data description of the components
   * @param componentName the name of this component
   * @param applicationContextFactory the application context factory to be used for building the context
   * @param resourceManager the resource manager for loading resources
   * @param externalConfigurationDataSource the source of the external configuration data (e.g. cfg2 data)
   * @param injectedProperties the tree of properties that that should be injected in this component
   * @param cfg2Properties the tree of properties that should fills-in the @Cfg / @Key annotations
   * @param injectedBeans the tree of beans that can be injected in this component
   * @param locations the resource searched for the code part and/or cfg (e.g. monitor)
   */
  public ComponentFactory(final Map<String, String> componentMetaData,
                          final String componentName,
                          final ComponentApplicationContextFactory applicationContextFactory,
                          final ResourceManager resourceManager,
                          final ConfigurationDataSource externalConfigurationDataSource,
                          final TreeNode<DataAccessor> injectedProperties,
                          final TreeNode<DataAccessor> cfg2Properties,
                          final TreeNode<Map<String, Object>> injectedBeans,
                          final String ... locations)
         throws IOException
  {
    // Root-style construction: there is no parent component, no requesting bean factory and no
    // global beans.
    _componentMetaData = componentMetaData;
    _componentName = componentName;
    _applicationContextFactory = applicationContextFactory;
    _parentComponent = null;
    _externalConfigurationDataSource = externalConfigurationDataSource;
    _injectedProperties = injectedProperties;
    _cfg2Properties = cfg2Properties;
    _injectedBeans = injectedBeans;
    _terminationHandler = new TerminationHandler();

    // The wired maps are empty rather than null. resolveWiredBeans then never reaches the null
    // _beanFactory.
    _wiredProperties = Collections.emptyMap();
    _wiredBeans = Collections.emptyMap();
    _globalBeans = null;

    List<Resource> springResources  = new ArrayList<Resource>();
    List<Resource> directories      = new ArrayList<Resource>();
    List<Resource> propertyResources = new ArrayList<Resource>();

    // Each location is classified by suffix. A location that matches no suffix and does not exist
    // is ignored without any message.
    for (String location: locations)
    {
      Resource locationResource = resourceManager.getResource(location);

      if (location.endsWith(ComponentConstants.SPRING_FILE_SUFFIX))
      {
        // An explicit .spring file is used as-is, and its enclosing directory joins the lookup
        // chain.
        springResources.add(locationResource);
        directories.add(locationResource.chroot(".."));
      }
      else if (location.endsWith(ComponentConstants.SPRING_CONFIG_FILE_SUFFIX) || location.endsWith(ComponentConstants.PROPERTIES_FILE_SUFFIX))
      {
        // Property files only feed _localProperties. They add no lookup directory.
        propertyResources.add(locationResource);
      }
      else if (location.endsWith(ComponentConstants.SAR_FILE_SUFFIX))
      {
        try
        {
          // The archive is opened from the raw location string, not from locationResource. If the
          // string is not a valid URI, it is logged and the location contributes nothing.
          Resource sarResource = JarResource.create(new URI("file://"+location));
          ComponentResourcesLoader crl = new ComponentResourcesLoader(sarResource);

          // Spring files found in archives and directories are inserted at the front. With
          // locations ["a.spring", "dir"] and dir holding b.spring, the order becomes [b.spring,
          // a.spring].
          springResources.addAll(0, Arrays.asList(crl.getSpringResources()));
          propertyResources.addAll(Arrays.asList(crl.getPropertyResources()));
          // The opened archive becomes a lookup root.
          directories.add(sarResource);
        }
        catch (URISyntaxException e)
        {
          log.error("Unable to get to the resource", e);
        }
      }
      else if (locationResource.exists()) // assume it is a directory
      {
        // ComponentResourcesLoader requires an existing location, which the exists() test above
        // guarantees.
        ComponentResourcesLoader crl = new ComponentResourcesLoader(locationResource);
        springResources.addAll(0, Arrays.asList(crl.getSpringResources()));
        propertyResources.addAll(Arrays.asList(crl.getPropertyResources()));
        directories.add(locationResource.chroot("."));
      }
    }

    // A component needs at least one .spring file. Property files alone are rejected.
    if (springResources.size() == 0)
    {
      throw new IOException("no spring resources found in given locations for " + componentName);
    }

    // Shares the tmp dir, main root, absolute root and URI factory with the given manager.
    // Relative lookups go through the collected directories in the order they were added.
    _resourceManager = new ResourceManagerImpl(resourceManager.getTmpDir(),
                                               resourceManager.getMainRootDir(),
                                               new ResourceLoaderImpl(resourceManager.getAbsoluteRoot(),
                                                                      ResourceChain.create(directories),
                                                                      resourceManager.getURIResourceFactory()));
    // Properties are loaded through this component's own manager, not through the one passed in.
    _localProperties = applicationContextFactory.loadPropertiesToMap(_resourceManager,
                                                                     propertyResources.toArray(new Resource[propertyResources.size()]));
    // A single spring file serves as the component location. Several files have no common file, so
    // the absolute root is used instead.
    _componentLocation = (springResources.size() == 1) ? springResources.get(0) : _resourceManager.getAbsoluteRoot();
    _springResources   = springResources.toArray(new Resource[springResources.size()]);

    _beanFactory       = null;
    // Root components expose the bean named "__main__" as their instance.
    _instanceBeanName  = ComponentConstants.MAIN_BEAN_NAME;
  }

  /**
   * Creates the factory for a child component of the given parent component.
   *
   * @param componentName the name of the component
   * @param beanFactory the beanFactory of the bean requesting the component
   * @param parentComponent the parent component
   * @param parentLocation the parent location of the resource
   * @param location the location of this component
   * @param wiredProperties properties that needs to be injected
   * @param wiredBeans other object that needs to be injected
   * @param globalBeans global beans that needs to be injected
   * @param instanceBeanName the name of the bean returned as the component instance
   */
  public ComponentFactory(final String componentName,
                          final BeanFactory beanFactory,
                          final Component parentComponent,
                          final Resource parentLocation,
                          final String location,
                          final Map<String, Object> wiredProperties,
                          final Map<String, Object> wiredBeans,
                          final GlobalBeans globalBeans,
                          final String instanceBeanName)
         throws IOException
  {
    // parentComponent must be non-null, since it is dereferenced below.
    _componentName        = componentName;
    _beanFactory          = beanFactory;
    _parentComponent      = parentComponent;
    _wiredProperties      = wiredProperties;
    _wiredBeans           = wiredBeans;
    _globalBeans          = globalBeans;
    _instanceBeanName     = instanceBeanName;

    _componentMetaData          = parentComponent.getComponentMetadata();
    _applicationContextFactory  = parentComponent.getApplicationContextFactory();
    // The termination handler is the parent's instance, not a new one.
    _terminationHandler         = parentComponent.getTerminationHandler();

    // Each tree is narrowed to the subtree under this component's name. A parent without a tree
    // leaves the field null.
    _injectedProperties = (parentComponent.getInjectedProperties() != null) ? parentComponent.getInjectedProperties().find(componentName) : null;
    _cfg2Properties     = (parentComponent.getCfg2Properties() != null)     ? parentComponent.getCfg2Properties().find(componentName) : null;
    _injectedBeans      = (parentComponent.getInjectedBeans() != null)      ? parentComponent.getInjectedBeans().find(componentName) : null;


    // location is resolved relative to parentLocation. Unlike a root, lookups are rooted only at
    // this one resource, with no chain.
    _componentLocation = parentLocation.createRelative(location);
    ResourceManager resourceManager = parentComponent.getResourceManager();
    _resourceManager = new ResourceManagerImpl(resourceManager.getTmpDir(),
                                               resourceManager.getMainRootDir(),
                                               new ResourceLoaderImpl(resourceManager.getAbsoluteRoot(),
                                                                      _componentLocation,
                                                                      resourceManager.getURIResourceFactory()));
    // Throws ResourceNotFoundException here if the resolved location does not exist.
    ComponentResourcesLoader crl = new ComponentResourcesLoader(_componentLocation);
    _springResources = crl.getSpringResources();
    _externalConfigurationDataSource = parentComponent.getExternalConfigurationDataSource();
    _localProperties = parentComponent.getApplicationContextFactory().loadPropertiesToMap(_resourceManager,
                                                                                          crl.getPropertyResources());

    // The message names the parent's hierarchical name to identify which child failed.
    if (_springResources.length == 0)
    {
      throw new IOException("no components file defined for "
                            + componentName
                            + " child of "
                            + parentComponent.getHierarchicalComponentName());
    }
  }

  /**
   * Builds the component on the first call and returns the same instance on later calls. Wired
   * beans are therefore resolved only once.
   */
  public Component createComponent()
  {
    if (_component == null)
    {
      // Existence is checked at build time and reported as an unchecked
      // BeanInitializationException.
      if (!_componentLocation.exists())
      {
        throw new BeanInitializationException("Cannot find location "
                                              + _componentLocation
                                              + " (" + _componentName + ")");
      }

      _component = new Component(_componentName,
                                 _instanceBeanName,
                                 _componentLocation,
                                 _applicationContextFactory,
                                 _parentComponent,
                                 _componentMetaData,
                                 _terminationHandler,
                                 _resourceManager,
                                 _externalConfigurationDataSource,
                                 _localProperties,
                                 _wiredProperties,
                                 resolveWiredBeans(),
                                 _globalBeans,
                                 _injectedProperties,
                                 _cfg2Properties,
                                 _injectedBeans,
                                 _springResources);
    }
    return _component;
  }

  /**
   * Returns a new map, so _wiredBeans itself is never modified. A null map yields an empty one.
   */
  private Map<String, Object> resolveWiredBeans()
  {
    if (_wiredBeans == null)
    {
      return Collections.emptyMap();
    }
    else
    {
      Map<String, Object> resolvedWiredBeans = new HashMap<String, Object>(_wiredBeans.size());
      for (Map.Entry<String, Object> entry : _wiredBeans.entrySet())
      {
        Object value = entry.getValue();
        if (value instanceof RuntimeBeanReference)
        {
          RuntimeBeanReference rbr = (RuntimeBeanReference)value;
          // A bean reference is looked up by name in the factory of the bean that requested this
          // component. Any other value is passed through unchanged.
          value = _beanFactory.getBean(rbr.getBeanName());
        }
        resolvedWiredBeans.put(entry.getKey(), value);
      }
      return resolvedWiredBeans;
    }

  }
}
