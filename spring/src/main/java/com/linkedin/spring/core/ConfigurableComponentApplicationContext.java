/*
 * Application context contract that also carries a Component, set and read through a plain setter
 * and getter pair.
 */
package com.linkedin.spring.core;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * {@link ConfigurableApplicationContext} with the method setComponent
 *
 */
public interface ConfigurableComponentApplicationContext extends ConfigurableApplicationContext {

   void setComponent(Component component);

   Component getComponent();

}
