/*
 * Builds one child Component of the enclosing component on the first getObject call and returns
 * that component's instance, then forwards every BeanFactory query to the child's own bean
 * factory. Spring must first call the setters, setBeanFactory and setComponent, because
 * ComponentFactory's child constructor reads the parent component and the parent location right
 * away. The lookup methods throw IllegalStateException until getObject has built the component.
 * destroy passes teardown on to the child, if one was built.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.log.LiSpringLog;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.xeril.log.Log;
import org.xeril.util.Destroyable;
import org.xeril.util.io.resource.Resource;

/**
 * Factory bean creating a child {@link Component} of the enclosing component and returning its instance.
 * Bean lookups are delegated to the bean factory of the created component.
 */
public class ComponentFactoryBean implements  FactoryBean,
                                              BeanFactoryAware,
                                              Destroyable,
                                              BeanFactory,
                                              ComponentAware
{
  public static final String MODULE = ComponentFactoryBean.class.getName();
  public static final Log log = LiSpringLog.getLog(MODULE);

  /**
   * Cached result of createComponent; getObject and getObjectType both test it against null to
   * tell whether the child is built yet.
   */
  private Object            _componentInstance;
  private Component         _component;
  private String            _location;
  private Resource          _parentLocation;
  private GlobalBeans       _globalBeans;
  private String            _beanName;
  private String            _returnName;
  private Map<String,Object>_wiredBeans;
  private Map<String,Object>_wiredProperties;
  private BeanFactory       _beanFactory;
  private Component         _parentComponent;

  /**
   * The first call builds the component, and later calls return the cached instance without
   * building again.
   */
  public Object getObject() throws Exception
  {
    if (_componentInstance == null)
    {
      _componentInstance = createComponent();
    }
    return _componentInstance;
  }

  /**
   * Returns null before getObject has run, which tells Spring the type is not yet known.
   */
  public Class<?> getObjectType()
  {
    if (_componentInstance == null)
    {
      return null;
    }
    return _componentInstance.getClass();
  }

  /**
   * The instance is built once and cached here, so Spring may cache it too.
   */
  public boolean isSingleton()
  {
    return true;
  }

  public void setBeanFactory(BeanFactory beanFactory) throws BeansException
  {
    _beanFactory = beanFactory;
  }

  /**
   * The component passed in is the enclosing parent, not the child this bean creates.
   */
  public void setComponent(Component component)
  {
    _parentComponent = component;
  }

  /**
   * Main build of this bean (this is where the component is instantiate)
   */
  private Object createComponent() throws IOException
  {
    // _beanName becomes the child's name, which is also the key for its subtrees of injected
    // properties, cfg2 properties and beans, and _returnName names the bean returned as the
    // instance. Any RuntimeBeanReference in _wiredBeans is resolved through _beanFactory. An
    // IOException for a location with no spring files escapes through getObject.
    _component = new ComponentFactory(_beanName,
                                      _beanFactory,
                                      _parentComponent,
                                      _parentLocation,
                                      _location,
                                      _wiredProperties,
                                      _wiredBeans,
                                      _globalBeans,
                                      _returnName).createComponent();

    _componentInstance = _component.getComponentInstance();
    return _componentInstance;
  }

  /**
   * Does nothing if getObject never built the component.
   */
  public void destroy()
  {
    if (_component != null)
    {
      _component.destroy();
    }
  }

  /**
   * Every delegating lookup below goes through this guard, and any exception from fetching the
   * child's factory is rethrown as IllegalStateException with the cause attached.
   */
  private ComponentBeanFactory getComponentBeanFactory()
  {
    if (_component == null)
    {
      throw new IllegalStateException("Component has not been initialized yet");
    }
    try
    {
      return _component.getComponentBeanFactory();
    }
    catch(Exception exc)
    {
      throw new IllegalStateException("Error occurred while accessing the component bean factory", exc);
    }
  }

  @SuppressWarnings("deprecation")
  public Object getPrivateBean(String name)
  {
    return getComponentBeanFactory().getPrivateBean(name);
  }

  public boolean containsBean(String name)
  {
    return getComponentBeanFactory().containsBean(name);
  }

  public String[] getAliases(String name)
  {
    return getComponentBeanFactory().getAliases(name);
  }

  /**
   * The name is looked up in the child component's bean factory, not in _beanFactory of the
   * enclosing context.
   */
  public Object getBean(String name) throws BeansException
  {
    return getComponentBeanFactory().getBean(name);
  }

  public Object getBean(String name, @SuppressWarnings("rawtypes") Class requiredType) throws BeansException
  {
    return getComponentBeanFactory().getBean(name, requiredType);
  }

  public Object getBean(String name, Object[] objects) throws BeansException
  {
    return getComponentBeanFactory().getBean(name, objects);
  }

  public Class<?> getType(String name) throws NoSuchBeanDefinitionException
  {
    return getComponentBeanFactory().getType(name);
  }

  public boolean isSingleton(String name) throws NoSuchBeanDefinitionException
  {
    return getComponentBeanFactory().isSingleton(name);
  }

  public boolean isPrototype(String name) throws NoSuchBeanDefinitionException
  {
    return getComponentBeanFactory().isPrototype(name);
  }

  public boolean isTypeMatch(String name, @SuppressWarnings("rawtypes") Class targetType) throws NoSuchBeanDefinitionException
  {
    return getComponentBeanFactory().isTypeMatch(name, targetType);
  }

  public String getLocation()
  {
    return _location;
  }

  public void setLocation(String location)
  {
    _location = location;
  }

  public Resource getParentLocation()
  {
    return _parentLocation;
  }

  public void setParentLocation(Resource parentLocation)
  {
    _parentLocation = parentLocation;
  }

  /**
   * Becomes the child component's name.
   */
  public void setBeanName(String beanName)
  {
    _beanName = beanName;
  }

  public String getReturnName()
  {
    return _returnName;
  }

  /**
   * Passed to ComponentFactory as the instance bean name, so it chooses which bean of the child
   * context getObject returns.
   */
  public void setReturnName(String returnName)
  {
    _returnName = returnName;
  }

  public Map<String, Object> getWiredBeans()
  {
    return _wiredBeans;
  }

  /**
   * At creation, each value that is a RuntimeBeanReference is replaced by the bean of that name
   * from the enclosing bean factory, and other values are passed unchanged.
   */
  public void setWiredBeans(Map<String, Object> wiredBeans)
  {
    _wiredBeans = wiredBeans;
  }

  public Map<String, Object> getWiredProperties()
  {
    return _wiredProperties;
  }

  public void setWiredProperties(Map<String, Object> wiredProperties)
  {
    _wiredProperties = wiredProperties;
  }

  public GlobalBeans getGlobalBeans()
  {
    return _globalBeans;
  }

  public void setGlobalBeans(GlobalBeans globalBeans)
  {
    _globalBeans = globalBeans;
  }

  public Object getBean(@SuppressWarnings("rawtypes") Class requiredType) throws BeansException
  {
     return getComponentBeanFactory().getBean(requiredType);
  }
}
