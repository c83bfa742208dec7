/*
 * Web application context that reads its XML bean definitions only from the Spring resources of
 * its Component, and lets that component configure the bean factory after the standard
 * post-processing. setComponent must be called before the context is refreshed, because both
 * loading and post-processing use the component without a null check.
 */
package com.linkedin.spring.core;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Web application context that loads its bean definitions from the Spring
 * resources of its {@link Component} and lets the component configure the
 * bean factory.
 */
public class ComponentsXmlWebApplicationContext extends XmlWebApplicationContext implements
      ConfigurableComponentWebApplicationContext {
   private Component _component;

   public Component getComponent() {
      return _component;
   }

   public void setComponent(Component component) {
      this._component = component;
   }

   @Override
   protected void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
      super.postProcessBeanFactory(beanFactory);
      // The component runs after the superclass step, so its configuration sees the factory with
      // the standard web setup already applied.
      _component.configure(beanFactory);
   }

   protected void loadBeanDefinitions(XmlBeanDefinitionReader reader) throws BeansException, IOException {
      reader.loadBeanDefinitions(_component.getSpringResources());
   }

   protected String[] getDefaultConfigLocations() {
      // No default locations are reported, because bean definitions come from the component in
      // loadBeanDefinitions.
      return new String[0];
   }
}
