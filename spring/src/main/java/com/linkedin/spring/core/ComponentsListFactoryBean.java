/*
 * Creates one child Component per descriptor instance, all from the same location and bean name,
 * and returns their instances as a List. Each child receives the common wired properties overlaid
 * with that instance's own entries, plus the same common wired beans. The created components are
 * kept so that destroy can tear them down. Setters and the Spring callbacks must run before
 * getObject, and _descriptors and _commonWiredProperties must be non-null, because the HashMap
 * copy constructor rejects null.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.util.ComponentsDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.Destroyable;
import org.xeril.util.io.resource.Resource;

public class ComponentsListFactoryBean implements FactoryBean, BeanFactoryAware, Destroyable, ComponentAware
{
  private BeanFactory                   _beanFactory;
  private Component                     _parentComponent;
  private String                        _location;
  private Resource                      _parentLocation;
  private String                        _beanName;
  private String                        _returnName;
  private Map<String,Object>            _commonWiredBeans;
  private Map<String,Object>            _commonWiredProperties;
  private ComponentsDescriptor          _descriptors;
  private List<Component>               _components;
  private GlobalBeans                   _globalBeans;

  /**
   * Declared as Object but holds the List built by createComponents.
   */
  private Object                        _componentInstances;

  /**
   * After the first call, every call returns the same cached list.
   */
  public Object getObject() throws Exception
  {
    if (_componentInstances == null)
    {
      _componentInstances = createComponents();
    }
    return _componentInstances;
  }

  /**
   * Descriptor entries override common ones: common {a=1, b=2} and descriptor {b=3, c=4} give
   * {a=1, b=3, c=4}, with descriptor keys converted by toString. _components is assigned before
   * the loop, so if a later factory throws, the components already built stay listed for destroy.
   */
  private Object createComponents() throws IOException
  {
    List<Map<Object,Object>> descriptorInstances = _descriptors.getInstances();
    _components = new ArrayList<Component>(descriptorInstances.size());
    List<Object> componentInstances = new ArrayList<Object>(descriptorInstances.size());

    for (Map<Object,Object> descriptorInstance : descriptorInstances)
    {
      Map<String,Object> commonAndDescriptorProperties = new HashMap<String,Object>(_commonWiredProperties);
      for (Map.Entry<Object,Object> e : descriptorInstance.entrySet())
      {
        commonAndDescriptorProperties.put(e.getKey().toString(), e.getValue());
      }
      ComponentFactory componentFactory =
          new ComponentFactory(_beanName,
                               _beanFactory,
                               _parentComponent,
                               _parentLocation,
                               _location,
                               commonAndDescriptorProperties,
                               _commonWiredBeans,
                               _globalBeans,
                               _returnName);

      Component component = componentFactory.createComponent();
      Object componentInstance = component.getComponentInstance();
      _components.add(component);
      componentInstances.add(componentInstance);
    }
    return componentInstances;
  }

  /**
   * Reports List.class even before any component exists.
   */
  public Class getObjectType()
  {
    return List.class;
  }

  /**
   * Spring does not cache the result, but getObject still returns its own cached list.
   */
  public boolean isSingleton()
  {
    return false;
  }

  /**
   * Destroys the components in creation order and removes each one, and then clears the list, so a
   * second destroy call does nothing.
   */
  public void destroy()
  {
    if (_components != null)
    {
      for (Iterator<Component> i = _components.iterator(); i.hasNext(); )
      {
        Component component = i.next();
        component.destroy();
        i.remove();
      }
      _components = null;
    }
  }

  public void setBeanFactory(BeanFactory beanFactory) throws BeansException
  {
    _beanFactory = beanFactory;
  }

  public void setComponent(Component component)
  {
    _parentComponent = component;
  }

  public void setLocation(String location)
  {
    _location = location;
  }

  public void setParentLocation(Resource parentLocation)
  {
    _parentLocation = parentLocation;
  }

  public void setBeanName(String beanName)
  {
    _beanName = beanName;
  }

  public void setReturnName(String returnName)
  {
    _returnName = returnName;
  }

  /**
   * The same map is passed to every component, and each component resolves RuntimeBeanReference
   * values against _beanFactory on its own.
   */
  public void setCommonWiredBeans(Map<String, Object> commonWiredBeans)
  {
    _commonWiredBeans = commonWiredBeans;
  }

  public void setCommonWiredProperties(Map<String, Object> commonWiredProperties)
  {
    _commonWiredProperties = commonWiredProperties;
  }

  public void setDescriptors(ComponentsDescriptor descriptors)
  {
    _descriptors = descriptors;
  }

  public void setGlobalBeans(GlobalBeans globalBeans)
  {
    _globalBeans = globalBeans;
  }
}
