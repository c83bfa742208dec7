/*
 * Holds a component's configuration inputs and builds its Spring application context, bean factory
 * and instance bean lazily. The constructor combines always-available values, external
 * configuration, wired, local, injected and cfg2 properties and injected beans into one
 * ComponentDataAccessor, which is wrapped in a PropertyAccessorFactoryPostProcessor. The first
 * call to getComponentInstance goes through getComponentBeanFactory to
 * getComponentApplicationContext. That path creates the context from the factory, refreshes it
 * under the context's class loader, then warns about wired properties and beans that were never
 * used. configure registers the termination handler, resource manager, property accessor,
 * injected, wired and global beans and property editors into a bean factory.
 * closeComponentApplicationContext resets all lazy state, so the next access rebuilds everything.
 * That lazy state is guarded by synchronized methods on this instance.
 */
package com.linkedin.spring.core;

import com.linkedin.configuration.data.ConfigurationDataSource;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.spring.util.tree.TreeNode;
import com.linkedin.util.MapDecorator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionVisitor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.util.StringValueResolver;
import org.xeril.log.Log;
import org.xeril.util.Destroyable;
import org.xeril.util.Utils;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MapDataAccessor;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceManager;
import org.xeril.util.reflect.ReflectUtils;

public class Component implements Destroyable
{
  public static final String MODULE = Component.class.getName();
  public static final Log log = LiSpringLog.getLog(MODULE);

  /**
   * Shared by all instances to number components created with an empty name, starting at 1.
   */
  private static int _unnamedCount = 0;
  private final String _componentName;
  private final String _instanceBeanName;
  private final Resource _location;
  private final Component _parentComponent;
  private final ResourceManager _resourceManager;
  private final Resource[] _springResources;
  private final ComponentApplicationContextFactory _applicationContextFactory;
  private final TerminationHandler _terminationHandler;
  private final Map<String, String> _componentMetadata;
  private final ConfigurationDataSource _externalConfigurationDataSource;
  private final GlobalBeans _globalBeans;
  private final Map<String, Object> _localProperties;
  /**
   * Wired properties and beans are wrapped so reads through get can be counted and unused entries
   * reported after refresh.
   */
  private final CheckedAccessMap<String, Object> _wiredProperties;
  private final CheckedAccessMap<String, Object> _wiredBeans;
  private final TreeNode<DataAccessor> _injectedProperties;
  private final TreeNode<DataAccessor> _cfg2Properties;
  private final TreeNode<Map<String, Object>> _injectedBeans;
  private final PropertyAccessorFactoryPostProcessor _propertyAccessorFactoryPostProcessor;

  /**
   * Lazily built state, set by the create methods and cleared together in
   * closeComponentApplicationContext.
   */
  private Object _componentInstance;
  private boolean _componentContextInitialized;
  private ConfigurableComponentApplicationContext _componentApplicationContext;
  private ComponentBeanFactory _componentBeanFactory;

  protected Component(String componentName,
                      String instanceBeanName,
                      Resource location,
                      ComponentApplicationContextFactory applicationContextFactory,
                      Component parentComponent,
                      Map<String, String> componentMetadata,
                      TerminationHandler terminationHandler,
                      ResourceManager resourceManager,
                      ConfigurationDataSource externalConfigurationDataSource,
                      Map<String, Object> localProperties,
                      Map<String, Object> wiredProperties,
                      Map<String, Object> wiredBeans,
                      GlobalBeans globalBeans,
                      TreeNode<DataAccessor> injectedProperties,
                      TreeNode<DataAccessor> cfg2Properties,
                      TreeNode<Map<String, Object>> injectedBeans,
                      Resource... springResources)
  {
    // An empty name becomes a generated one. The first two unnamed components get _unnamed_1_ and
    // _unnamed_2_. A null name fails here with a NullPointerException.
    if (componentName.isEmpty())
    {
      componentName = "_unnamed_" + (++_unnamedCount) + "_";
    }

    if (log.isDebugEnabled())
    {
      log.debug(Utils.shortIdentityString(this) + " => creating component " + componentName);
    }

    _componentName = componentName;
    _instanceBeanName = instanceBeanName;
    _location = location;
    _applicationContextFactory = applicationContextFactory;
    _parentComponent = parentComponent;
    // Read-only view of the metadata map, which must not be null.
    _componentMetadata = Collections.unmodifiableMap(componentMetadata);
    _terminationHandler = terminationHandler;
    _resourceManager = resourceManager;
    _springResources = springResources;
    _externalConfigurationDataSource = externalConfigurationDataSource;

    _localProperties = localProperties;

    _wiredProperties = new CheckedAccessMap<String, Object>(wiredProperties);
    _wiredBeans = new CheckedAccessMap<String, Object>(wiredBeans);

    _globalBeans = globalBeans;
    _injectedProperties = injectedProperties;
    _cfg2Properties = cfg2Properties;
    _injectedBeans = injectedBeans;

    // Built in the constructor, so getAlwaysAvailableProperties runs now. The resource manager
    // must therefore be non-null, and the parent chain must be complete for the hierarchical name.
    _propertyAccessorFactoryPostProcessor =
                    new PropertyAccessorFactoryPostProcessor(createComponentDataAccessor());
  }

  private DataAccessor createComponentDataAccessor()
  {
    // Each optional source is wrapped in a MapDataAccessor or passed as null when absent;
    // ComponentDataAccessor receives them in this fixed order.
    Map<String, Object> injectedBeans = _injectedBeans != null ? _injectedBeans.getValue() : null;
    return new ComponentDataAccessor(this, new MapDataAccessor(getAlwaysAvailableProperties()),
                                     new ComponentConfigurationDataAccessor(this,
                                                                            _externalConfigurationDataSource),
                                     _wiredProperties != null ? new MapDataAccessor(_wiredProperties)
                                                             : null,
                                     _wiredBeans != null ? new MapDataAccessor(_wiredBeans) : null,
                                     _localProperties != null ? new MapDataAccessor(_localProperties)
                                                             : null,
                                     _injectedProperties != null ? _injectedProperties.getValue()
                                                                : null,
                                     _cfg2Properties != null ? _cfg2Properties.getValue() : null,
                                     injectedBeans != null ? new MapDataAccessor(injectedBeans)
                                                          : null);
  }

  /**
   * Built once, at construction time. Metadata is added last, so a metadata entry with the same
   * key as one of the five built-in names replaces it.
   */
  private Map<String, Object> getAlwaysAvailableProperties()
  {
    Map<String, Object> alwaysAvailableProperties = new HashMap<String, Object>();

    alwaysAvailableProperties.put(ComponentConstants.APP_TMP_DIR_PROPERTY_NAME,
                                  _resourceManager.getTmpDir());
    alwaysAvailableProperties.put(ComponentConstants.MAIN_ROOT_DIR_PROPERTY_NAME,
                                  _resourceManager.getMainRootDir());
    alwaysAvailableProperties.put(ComponentConstants.APP_ROOT_PROPERTY_NAME,
                                  _resourceManager.getAbsoluteRoot());
    alwaysAvailableProperties.put(ComponentConstants.COMPONENT_NAME_PROPERTY_NAME,
                                  getComponentName());

    alwaysAvailableProperties.put(ComponentConstants.COMPONENT_HIERARCHICAL_NAME_PROPERTY_NAME,
                                  getHierarchicalComponentName());

    alwaysAvailableProperties.putAll(_componentMetadata);
    return alwaysAvailableProperties;
  }

  public ComponentApplicationContextFactory getApplicationContextFactory()
  {
    return _applicationContextFactory;
  }

  public Map<String, String> getComponentMetadata()
  {
    return _componentMetadata;
  }

  public TerminationHandler getTerminationHandler()
  {
    return _terminationHandler;
  }

  public boolean isRootComponent()
  {
    return _parentComponent == null;
  }

  public Component getParentComponent()
  {
    return _parentComponent;
  }

  public ResourceManager getResourceManager()
  {
    return _resourceManager;
  }

  public Map<String, Object> getLocalProperties()
  {
    return _localProperties;
  }

  public TreeNode<DataAccessor> getInjectedProperties()
  {
    return _injectedProperties;
  }

  public TreeNode<DataAccessor> getCfg2Properties()
  {
    return _cfg2Properties;
  }

  public TreeNode<Map<String, Object>> getInjectedBeans()
  {
    return _injectedBeans;
  }

  public String getComponentName()
  {
    return _componentName;
  }

  public Resource getComponentLocation()
  {
    return _location;
  }

  /**
   * Appends ancestor names but skips the root. For example, a component b whose parent is a, whose
   * parent is the root app, gets b-a; the root itself gets just its own name.
   */
  public String getHierarchicalComponentName()
  {
    StringBuilder sb = new StringBuilder(getComponentName());
    Component component = this;
    
    while (component.getParentComponent() != null)
    {
      component = component.getParentComponent();
      
      if (!component.isRootComponent())
      {
        sb.append('-').append(component.getComponentName());
      }
    }
    
    return sb.toString();
  }

  public GlobalBeans getGlobalBeans()
  {
    return _globalBeans;
  }

  public Resource[] getResources()
  {
    return _springResources;
  }

  public ConfigurationDataSource getExternalConfigurationDataSource()
  {
    return _externalConfigurationDataSource;
  }

  public Map<String, Object> getResolvedProperties()
  {
    return _propertyAccessorFactoryPostProcessor.getCollector().getResolvedProperties();
  }

  public DataAccessor getComponentPropertiesAccessor()
  {
    return _propertyAccessorFactoryPostProcessor.getPropertyAccessor();
  }

  /**
   * Builds a new array on each call, wrapping every resource in LinToSpringResourceAdapter.
   */
  public org.springframework.core.io.Resource[] getSpringResources()
  {
    org.springframework.core.io.Resource[] resources =
                    new org.springframework.core.io.Resource[_springResources.length];

    for (int i = 0; i < _springResources.length; i++)
    {
      resources[i] = new LinToSpringResourceAdapter(_springResources[i]);
    }

    return resources;
  }

  /**
   * Returns the instance associated with this component, creating it from the component bean
   * factory on first use.
   */
  private synchronized Object createComponentInstance()
  {
    // Cached until closeComponentApplicationContext clears it, after which the next call fetches
    // the bean from a new bean factory.
    if (_componentInstance == null)
    {
      _componentInstance = getComponentBeanFactory().getPrivateBean(_instanceBeanName);
    }

    return _componentInstance;
  }

  /**
   * Make sure that the componentBeanFactory is created.
   */
  private synchronized ComponentBeanFactory createComponentBeanFactory()
    throws BeansException
  {
    if (_componentBeanFactory == null)
    {
      // Uses the no-parent overload, so a context first created through this path has no parent.
      _componentBeanFactory = new ComponentBeanFactory(getComponentApplicationContext());
    }

    return _componentBeanFactory;
  }

  /**
   * Make sure that the componentApplicationContext is created and refreshed.
   * 
   * @throws Exception
   */
  private synchronized ConfigurableComponentApplicationContext createComponentApplicationContext(ApplicationContext parent)
    throws Exception
  {
    // Rebuilds when no context exists or the last refresh did not finish. The flag is set only
    // after refresh returns, so a failed refresh leads to a fresh context on the next call. Once
    // initialized, later parent arguments are ignored.
    if (_componentApplicationContext == null || !_componentContextInitialized)
    {
      _componentApplicationContext = _applicationContextFactory.createApplicationContext();
      _componentApplicationContext.setComponent(this);

      if (parent != null)
      {
        _componentApplicationContext.setParent(parent);
      }

      // Refresh runs under the context's own class loader via ReflectUtils.executeWithClassLoader.
      ReflectUtils.executeWithClassLoader(_componentApplicationContext.getClassLoader(),
                                          new Callable<Void>() {
                                            @Override
                                            public Void call()
                                              throws Exception
                                            {
                                              // Initialize app context
                                              _componentApplicationContext.refresh();
                                              // Set a flag so that we'll not init again
                                              _componentContextInitialized = true;
                                              return null;
                                            }
                                          });

      // Runs after refresh, so property and bean reads made while beans were created are already
      // counted.
      checkWiredPropertyAndBeanAccess();
    }

    return _componentApplicationContext;
  }

  private void checkWiredPropertyAndBeanAccess()
  {
    // Skipped entirely when warnings are off or the refresh did not complete.
    if (_componentContextInitialized && log.isWarnEnabled())
    {
      Set<String> unaccessedProperties = _wiredProperties.getUnaccessedKeys();

      if (!unaccessedProperties.isEmpty())
      {
        log.warn(_componentName + " in " + _location.getPath() +
                 " contains wired properties that were not accessed: " + unaccessedProperties);
      }

      // A wired bean counts as used if any bean definition references it by name or it was read
      // through get. For example, with wired beans db and cache, where only a definition refers to
      // db, the warning lists cache.
      Set<String> beanReferences = getBeanReferences(_componentApplicationContext.getBeanFactory());
      Set<String> unaccessedBeans = new HashSet<String>();

      for (String beanName : _wiredBeans.keySet())
      {
        if (!beanReferences.contains(beanName))
        {
          unaccessedBeans.add(beanName);
        }
      }

      unaccessedBeans.removeAll(_wiredBeans.getAccessedKeys());

      if (!unaccessedBeans.isEmpty())
      {
        log.warn(_componentName + " in " + _location.getPath() +
                 " contains wired beans that were not accessed: " + unaccessedBeans);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getComponentInstance()
    throws BeansException
  {
    // Unchecked cast, so a wrong T surfaces as a ClassCastException at the caller.
    return (T) createComponentInstance();
  }

  public ConfigurableComponentApplicationContext getComponentApplicationContext()
    throws BeansException
  {
    return getComponentApplicationContext(null);
  }

  public ConfigurableComponentApplicationContext getComponentApplicationContext(ApplicationContext parent)
    throws BeansException
  {
    try
    {
      return createComponentApplicationContext(parent);
    }
    catch (Exception exc)
    {
      // Any failure, including a failed refresh, is rethrown as an ApplicationContextException.
      throw new ApplicationContextException("error creating component application context", exc);
    }
  }

  public synchronized ComponentBeanFactory getComponentBeanFactory()
    throws BeansException
  {
    return createComponentBeanFactory();
  }

  @Override
  public void destroy()
  {
    closeComponentApplicationContext();
  }

  public synchronized void closeComponentApplicationContext()
  {
    // Only a fully initialized context is closed. All four lazy fields are cleared so the next
    // access rebuilds context, bean factory and instance.
    if (_componentApplicationContext != null && _componentContextInitialized)
    {
      _componentApplicationContext.close();
      _componentApplicationContext = null;
      _componentContextInitialized = false;
      _componentBeanFactory = null;
      _componentInstance = null;
    }
  }

  /**
   * Collects names of beans referenced by any definition in the factory. The identity string
   * resolver leaves values unchanged. resolveValue records RuntimeBeanReference targets, including
   * those nested in collections, which the superclass visits recursively, and factory bean names
   * are added separately.
   */
  private Set<String> getBeanReferences(ConfigurableListableBeanFactory beanFactory)
  {
    final Set<String> beanReferences = new HashSet<String>();

    BeanDefinitionVisitor visitor = new BeanDefinitionVisitor(new StringValueResolver() {
      public String resolveStringValue(String string)
      {
        return string;
      }
    }) {
      @Override
      protected Object resolveValue(Object value)
      {
        if (value instanceof RuntimeBeanReference)
        {
          beanReferences.add(((RuntimeBeanReference) value).getBeanName());
        }

        return super.resolveValue(value);
      }

      @Override
      protected void visitFactoryBeanName(BeanDefinition beanDefinition)
      {
        String beanName = beanDefinition.getFactoryBeanName();

        if (null != beanName)
        {
          beanReferences.add(beanName);
        }

        super.visitFactoryBeanName(beanDefinition);
      }
    };

    for (String beanName : beanFactory.getBeanDefinitionNames())
    {
      BeanDefinition beanDefinition = beanFactory.getBeanDefinition(beanName);
      visitor.visitBeanDefinition(beanDefinition);
    }

    return beanReferences;
  }

  public void configure(ConfigurableListableBeanFactory beanFactory)
  {
    // The bean factory must also be a BeanDefinitionRegistry, or this cast fails.
    BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;

    if (log.isDebugEnabled())
    {
      log.debug("Classloader set to " + beanFactory.getBeanClassLoader());
    }

    // register the termination handler so it is generally available
    // within this bean context
    if (isRootComponent())
    {
      if (log.isDebugEnabled())
      {
        log.debug("Registering termination handler in "
                  + Utils.shortIdentityString(beanFactory));
      }

      BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(SettableFactoryBean.class);
      bd.setScope(BeanDefinition.SCOPE_SINGLETON);
      bd.addPropertyValue("object", _terminationHandler);

      if (isRootComponent())
      {
        bd.addPropertyValue("destroy", true);
      }

      registry.registerBeanDefinition(ComponentConstants.TERMINATION_HANDLER_NAME,
                                      bd.getBeanDefinition());
    }

    // Every component's factory gets this post-processor, root or not.
    beanFactory.addBeanPostProcessor(new TerminationHandlerBeanPostProcessor(_terminationHandler));
    beanFactory.registerSingleton(ComponentConstants.APP_RESOURCE_MANAGER_BEAN_NAME, 
                                  _resourceManager);

    // Register accessor factory
    if (log.isDebugEnabled())
    {
      log.debug("Registering property accessor in "
                + Utils.shortIdentityString(beanFactory));
    }
    // Registered under a fixed name so the post-processor built in the constructor serves this
    // factory.
    beanFactory.registerSingleton(ComponentConstants.PROPERTY_ACCESSOR_FACTORY_POST_PROCESSOR_NAME,
                                  _propertyAccessorFactoryPostProcessor);

    // Register component aware bean post processor
    if (log.isDebugEnabled())
    {
      log.debug("Registering component aware bean post processor in "
                + Utils.shortIdentityString(beanFactory));
    }

    beanFactory.addBeanPostProcessor(new ComponentAwareBeanPostProcessor(this));

    // Register injected beans
    Map<String, Object> injectedBeanMap = _injectedBeans != null ? _injectedBeans.getValue() : null;
    // Injected beans are registered before wired beans; a name already registered as a singleton
    // makes registerSingleton throw.
    if (injectedBeanMap != null)
    {
      if (log.isDebugEnabled())
      {
        log.debug("Registering injected beans in "
                  + Utils.shortIdentityString(beanFactory));
      }
      for (Map.Entry<String, Object> entry : injectedBeanMap.entrySet())
      {
        beanFactory.registerSingleton(entry.getKey(), entry.getValue());
      }
    }

    // Register wired beans
    if (_wiredBeans != null)
    {
      if (log.isDebugEnabled())
      {
        log.debug("Registering wired beans in "
                  + Utils.shortIdentityString(beanFactory));
      }

      for (Map.Entry<String, Object> entry : _wiredBeans.entrySet())
      {
        String beanName = entry.getKey();

        // If the wired bean is shadowed by an injected bean, then
        // ignore it.
        if (injectedBeanMap == null || !injectedBeanMap.containsKey(beanName))
        {
          beanFactory.registerSingleton(beanName, entry.getValue());
        }
      }
    }

    // Initialize global beans and register them (getOrCreate)
    if (log.isDebugEnabled())
    {
      log.debug("Registering global beans in "
                + Utils.shortIdentityString(beanFactory));
    }
    // The global beans definition is ensured before any global beans are registered into the
    // factory.
    GlobalBeans.getOrCreateBeanDefinition(registry);

    // Register global beans
    if (_globalBeans != null)
    {
      _globalBeans.registerGlobalBeans(beanFactory);
    }

    if (log.isDebugEnabled())
    {
      log.debug("Registering custom editors in "
                + Utils.shortIdentityString(beanFactory));
    }

    beanFactory.addPropertyEditorRegistrar(new ComponentPropertyEditorRegistrar(_resourceManager));
  }

  /**
   * Records every key passed to get. Only get is overridden here, so iteration such as the
   * entrySet loop in configure is not counted as access.
   */
  private static class CheckedAccessMap<K, V> extends MapDecorator<K, V>
  {
    private final Set<K> _accessedKeys = new HashSet<K>();

    public CheckedAccessMap(Map<K, V> map)
    {
      super(map);
    }

    public Set<K> getAccessedKeys()
    {
      // A read-only view, so it also shows keys accessed after this call.
      return Collections.unmodifiableSet(_accessedKeys);
    }

    public Set<K> getUnaccessedKeys()
    {
      // Works on a copy of the keys so removing accessed ones leaves the wrapped map unchanged.
      Set<K> keys = new HashSet<K>(keySet());
      keys.removeAll(_accessedKeys);
      return keys;
    }

    @Override
    public V get(Object key)
    {
      // records every requested key as accessed
      @SuppressWarnings("unchecked")
      K castedKey = (K) key;
      _accessedKeys.add(castedKey);
      return super.get(key);
    }
  }
}
