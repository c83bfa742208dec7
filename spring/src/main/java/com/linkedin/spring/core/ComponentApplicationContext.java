package com.linkedin.spring.core;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.spring.util.tree.EmptyTree;
import com.linkedin.spring.util.tree.TreeNode;

import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.xeril.log.Log;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.io.resource.ResourceManager;

/** 
 * A spring application context subclass that is based on a {@link Component} instance. The
 * {@link ComponentApplicationContext} extends the
 * {@link org.springframework.context.support.AbstractXmlApplicationContext AbstractXmlApplicationContext}
 * class and overrides the <code>getConfigResources()</code> method to return the {@link Resource}
 * array provided by the {@link Component} instance. Also, the new application context overrides the
 * {@link #postProcessBeanFactory(ConfigurableListableBeanFactory)} lifecycle method to let the
 * {@link Component} instance configure the bean factory.
 */
public class ComponentApplicationContext
    extends AbstractXmlApplicationContext
    implements ConfigurableComponentApplicationContext
{
    public static final String MODULE = ComponentApplicationContext.class.getName();
    public static final Log log = LiSpringLog.getLog(MODULE);

    /**
     * Null between the no-argument constructor and setComponent. Both refresh hooks below
     * dereference it, so refreshing before a component is set throws NullPointerException.
     */
    private Component _component;
    
    /**
     * When refresh is true, the component must already be complete. Refresh reads its Spring
     * resources and lets it configure the bean factory, all inside this constructor.
     */
    public ComponentApplicationContext(Component component, boolean refresh)
        
    {
        _component = component;
        
        // The field is assigned before refresh because refresh calls the overridden hooks, and
        // they read it.
        if (refresh) {
            refresh();
        }
    }
    
    // create a context without a component instance - instead, the setComponent()
    // will be called later
    public ComponentApplicationContext() {
        // No refresh here, since there is no component yet to supply resources; the caller sets
        // one and refreshes later.
        this(null, false);
    }
        

    /**
     * @see com.linkedin.spring.core.ConfigurableComponentApplicationContext#setComponent(com.linkedin.spring.core.Component)
     */
    public void setComponent(Component component) {
        _component = component;
        
        // A null component throws NullPointerException. A root component takes its display name
        // from the app name metadata entry, and any other component uses its hierarchical name.
        setDisplayName(component.isRootComponent() ? 
                        component.getComponentMetadata().get(ApplicationConstants.APP_NAME_PROPERTY_NAME) : component.getHierarchicalComponentName());
    }
    
    /**
     * @see com.linkedin.spring.core.ConfigurableComponentApplicationContext#getComponent()
     */
    public Component getComponent() {
        return _component;
    }
    
    /**
     * @see org.springframework.context.support.AbstractXmlApplicationContext#getConfigResources()
     */
    @Override
    protected Resource[] getConfigResources() {
        // Spring loads these as XML bean definitions during refresh, so every refresh re-reads
        // whatever the component returns at that moment.
        return _component.getSpringResources();
        
    }
    
    /**
     * Spring calls this during refresh, after bean definitions are loaded and before beans are
     * created, so the component can still alter definitions here.
     */
    @Override
    protected void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
            throws BeansException
    {
        // let the component take care of this
        _component.configure(beanFactory);
    }

    /**
     * Creates an application component hierarchy rooted at a top level component. The supplied spring files are made contained
     * inside this top level component.
     * 
     * @param metadata component metadata
     * @param resourceManager resource manager to use
     * @param configurationData configuration data to use
     * @param locations the application spring file locations
     * 
     * @return a new instance of <code>ComponentApplicationContext</code> associated with the root component  
     * @throws Exception
     */
    public static ComponentApplicationContext create(Map<String,String> metadata, ResourceManager resourceManager, List<ConfigurationData> configurationData, String ... locations) throws Exception
    {
        // The three trees are passed as null; the overload replaces each with an empty tree.
        return create(metadata, resourceManager, configurationData, null, null, null, locations);
    }
    
    /**
     * Creates an application component hierarchy rooted at a top level component. The supplied spring files are made contained
     * inside this top level component.
     * <p>
     * The provided tree (if provided) through parameters "injectedProperties" or "cfg2Properties", or "injectedBeans" are looked up
     * by the application name and handed to the component factory. Missing trees are replaced by empty trees.
     * 
     * @param metadata component metadata
     * @param resourceManager resource manager to use
     * @param configurationData configuration data to use
     * @param injectedProperties provide static (property value) binding for all components in the provided path
     * @param cfg2Properties provide static (property value) binding through the ConfigurationManager(v2)
     * @param injectedBeans provide dynamic (bean-based) binding for all components in the provided path
     * @param locations the application spring file locations
     * 
     * @return a new instance of <code>ComponentApplicationContext</code> associated with the root component  
     * @throws Exception
     */
    public static ComponentApplicationContext create(Map<String,String> metadata, ResourceManager resourceManager, List<ConfigurationData> configurationData, TreeNode<DataAccessor> injectedProperties,
    		TreeNode<DataAccessor> cfg2Properties, TreeNode<Map<String,Object>> injectedBeans, String ... locations) throws Exception
    {
    	// Null trees become EmptyTree.INSTANCE so that the find calls below need no null checks.
    	injectedProperties = (injectedProperties == null) ? EmptyTree.INSTANCE : injectedProperties;
    	cfg2Properties = (cfg2Properties == null) ? EmptyTree.INSTANCE : cfg2Properties;
    	injectedBeans = (injectedBeans == null) ? EmptyTree.INSTANCE : injectedBeans;
    	
    	// The app name is the key for all three tree lookups, so every tree must be organised by
    	// application name.
    	String appName = metadata.get(ApplicationConstants.APP_NAME_PROPERTY_NAME);
        ComponentFactory factory = new ComponentFactory(
        		metadata,
        		ComponentConstants.TOP_LEVEL_COMPONENT_NAME,
                ComponentApplicationContextFactoryImpl.instance(),
                resourceManager,
                configurationData,
                injectedProperties.find(appName),
                cfg2Properties.find(appName),
                injectedBeans.find(appName),
                locations);
        
       // Built with refresh true, so the returned context has already loaded and post-processed
       // its bean definitions.
       return new ComponentApplicationContext(factory.createComponent(), true);  
    }

}
