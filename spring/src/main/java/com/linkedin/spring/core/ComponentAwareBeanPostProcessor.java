/*
 * Spring bean post-processor that gives one fixed component to each ComponentAware bean. It only
 * takes effect once registered with a bean factory.
 */
package com.linkedin.spring.core;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Hands the component to every bean that implements {@link ComponentAware}, before the bean
 * initialises.
 */
public class ComponentAwareBeanPostProcessor implements BeanPostProcessor
{
  private final Component _component;

  public ComponentAwareBeanPostProcessor(Component component)
  {
    _component = component;
  }

  public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException
  {
    // Beans of any other type pass through untouched. Returning the same instance keeps Spring
    // using the original bean.
    if (bean instanceof ComponentAware)
    {
      ((ComponentAware) bean).setComponent(_component);
    }
    return bean;
  }

  public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException
  {
    // No work is needed after initialisation, because the component was set before it.
    return bean;
  }
}
