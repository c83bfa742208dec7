package com.linkedin.spring.core;

import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * {@link ConfigurableComponentApplicationContext} and {@link ConfigurableWebApplicationContext}
 * 
 */
public interface ConfigurableComponentWebApplicationContext extends ConfigurableComponentApplicationContext,
      ConfigurableWebApplicationContext {

}
