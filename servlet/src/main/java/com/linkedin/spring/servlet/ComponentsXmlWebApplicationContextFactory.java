/*
 * Supplies the two kinds of application context the component framework asks for in a servlet
 * environment. The first is a components web context bound to the servlet context given at
 * construction. The second is a plain XML context read from one Spring config resource.
 */
package com.linkedin.spring.servlet;

import com.linkedin.spring.core.AbstractComponentApplicationContextFactory;
import com.linkedin.spring.core.ComponentsXmlWebApplicationContext;
import com.linkedin.spring.core.ConfigurableComponentApplicationContext;
import com.linkedin.spring.core.ResourceXmlApplicationContext;

import javax.servlet.ServletContext;

import org.springframework.context.ConfigurableApplicationContext;
import org.xeril.util.io.resource.Resource;

public class ComponentsXmlWebApplicationContextFactory extends AbstractComponentApplicationContextFactory {
    private final ServletContext _servletContext;

    public ComponentsXmlWebApplicationContextFactory(ServletContext servletContext) {
        _servletContext = servletContext;
    }

    /**
     * Each call builds a fresh context and attaches the stored servlet context before returning
     * it; nothing is cached between calls.
     */
    public ConfigurableComponentApplicationContext createApplicationContext() {
        ComponentsXmlWebApplicationContext applicationContext = new ComponentsXmlWebApplicationContext();
        applicationContext.setServletContext(_servletContext);
        return applicationContext;
    }

    /**
     * The resource goes straight to the XML context, and the servlet context plays no part here.
     */
    public ConfigurableApplicationContext createSpringConfigApplicationContext(Resource springConfigResource) {
        return new ResourceXmlApplicationContext(springConfigResource);
    }
}
