package com.linkedin.spring.core;

import org.springframework.context.ConfigurableApplicationContext;
import org.xeril.util.io.resource.Resource;

/** 
 * A component application context factory that produces
 * instances of <code>ComponentApplicationContext</code> and uses a
 * <code>ResourceXmlApplicationContext</code> to load the
 * Spring configuration resources.
 */
public class ComponentApplicationContextFactoryImpl extends AbstractComponentApplicationContextFactory {

    /**
     * Created eagerly and shared. The implicit public constructor still lets callers create
     * further instances.
     */
    public static final ComponentApplicationContextFactoryImpl INSTANCE = 
        new ComponentApplicationContextFactoryImpl();
    
    public static ComponentApplicationContextFactoryImpl instance() {
        return INSTANCE;
    }
    
    /**
     * Creates an application context that is ready to be configured
     * via {@link com.linkedin.spring.core.ConfigurableComponentApplicationContext ConfigurableComponentApplicationContext}
     * instance to be suited for a specific application.
     * 
     * @return an application context.
     */
    public ComponentApplicationContext createApplicationContext() {
        // Returns an unrefreshed context with no component. The caller must call setComponent
        // before refreshing it, or refresh fails on the null component.
        return new ComponentApplicationContext();
    }
    
    /**
     * Creates a <code>ResourceXmlApplicationContext</code> object using the provided
     * spring config resource.
     */
    @Override
    public ConfigurableApplicationContext createSpringConfigApplicationContext(Resource springConfigResource)
    {
    	// Each call builds a new Spring context for the given resource; none is cached.
    	return new ResourceXmlApplicationContext(springConfigResource);
    }    
    
}
