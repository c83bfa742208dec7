package com.linkedin.spring.core;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.xeril.util.reflect.ReflectUtils;

/** 
 * Provides an implementation for {@link BeanFactory} interface
 * that is backed by a {@link ConfigurableComponentApplicationContext}
 * instance.
 */
public class ComponentBeanFactory
    implements BeanFactory
{

    /**
     * Every lookup goes through this context; this factory only filters which names are visible.
     */
    private final ConfigurableComponentApplicationContext _componentContext;
    /**
     * The whitelist of bean names that the public lookups expose. Names outside it behave as if
     * undefined, except through getPrivateBean.
     */
    private final Set<String> _exportableBeans;
    
    /**
     * Constructor.
     * 
     * @param componentContext the underlying component application context instance.
     */
    public ComponentBeanFactory(ConfigurableComponentApplicationContext componentContext) {
        // Assigned before the whitelist lookup below, because getComponentBean reads it through
        // getComponentContext.
        _componentContext = componentContext;
        
        // intercept if component exports the white list 
        Set<String> exportableBeans;
        // A BeansException, such as no bean under the whitelist name, leaves an empty whitelist,
        // which hides every bean. The unchecked cast only checks that the bean is a Set, not the
        // type of its elements.
        try {
            exportableBeans = (Set<String>)getComponentBean(ComponentConstants.EXPORTABLE_BEANS_NAME);
        }
        catch(BeansException e) {
            // exportable beans do not exist
            exportableBeans = new HashSet<String>();
        }
        _exportableBeans = exportableBeans;
    }

    /** 
     * Returns the component application used to implement the this
     * <code>ComponentBeanFactory</code> instance.
     */
    public ConfigurableComponentApplicationContext getComponentContext() {
        return _componentContext;
    }

    private Set<String> getExportableBeans()
    {
        return _exportableBeans;
    }
    
    /**
     * The lookup is wrapped in a Callable so that it runs through
     * ReflectUtils.executeWithClassLoader with the component context's class loader.
     */
    private Object getComponentBean(final String name) {
        return getComponentBean(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return getComponentContext().getBean(name);
            }});
    }
        
    /**
     * Runtime exceptions, BeansException included, pass through unchanged so that callers can
     * catch them by type. Checked exceptions are wrapped in RuntimeException.
     */
    private Object getComponentBean(Callable<Object> callable) {
        try {
            return ReflectUtils.executeWithClassLoader(getComponentContext().getClassLoader(), callable);
        }
        catch(RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Private beans access: delegate directly to ApplicationContext
     */
    public Object getPrivateBean(String name) {
        // check if this is a private bean
        if (getComponentContext().containsBean(name)) {
            // Bypasses the whitelist. The containsBean check first makes an undefined name fail
            // with NoSuchBeanDefinitionException.
            return getComponentBean(name);
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    @Override
    public boolean containsBean(String name) {
        // A whitelisted name that the context does not define still returns false.
        return getExportableBeans().contains(name) && getComponentContext().containsBean(name);
    }

    @Override
    public String[] getAliases(String name) {
        if (getExportableBeans().contains(name)) {
            return getComponentContext().getAliases(name);
        }
        
        // A non-exported name gets an empty array rather than an exception.
        return new String[0];
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    
    @Override
    public Object getBean(String name) throws BeansException {
        // A whitelisted name that is not defined still reaches the context, which raises its own
        // exception.
        if (getExportableBeans().contains(name)) {
            return getComponentBean(name);
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    @Override
    public Object getBean(final String name, final Class requiredType) throws BeansException {
        if (getExportableBeans().contains(name)) {
            return getComponentBean(new Callable<Object>() {

                @Override
                public Object call()
                    throws Exception
                {
                    return getComponentContext().getBean(name, requiredType);
                }});
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    @Override
    public Object getBean(final String name, final Object[] objects) throws BeansException {
        if (getExportableBeans().contains(name)) {
            return getComponentBean(new Callable<Object>() {
                
                @Override
                public Object call()
                    throws Exception
                {
                    return getComponentContext().getBean(name, objects);
                }});
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    @Override
    public Class<?> getType(String name) throws NoSuchBeanDefinitionException {
        if (getExportableBeans().contains(name)) {
            return getComponentContext().getType(name);
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    @Override
    public boolean isSingleton(String name) throws NoSuchBeanDefinitionException {
        if (getExportableBeans().contains(name)) {
            return getComponentContext().isSingleton(name);
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    @Override
    public boolean isPrototype(String name) throws NoSuchBeanDefinitionException {
        if (getExportableBeans().contains(name)) {
            return getComponentContext().isPrototype(name);
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Name-based beans access: first check if this component exports it and
     * then delegate to underlying context
     */
    @Override
    public boolean isTypeMatch(String name, Class targetType) throws NoSuchBeanDefinitionException {
        if (getExportableBeans().contains(name)) {
            return getComponentContext().isTypeMatch(name, targetType);
        }
        else {
            throw new NoSuchBeanDefinitionException(name);
        }
    }

    /* 
     * Type-based access: get the array of component beans that match the requested
     * type and then check if one or more of them are exportable - in case not or
     * no bean is available then exception is thrown
     */
    @Override
    public <T> T getBean(Class<T> beanClass) throws BeansException {
        // Names come back in the context's order; the first exportable one wins, even when several
        // match.
        String[] names = _componentContext.getBeanNamesForType(beanClass);
        if (names == null || names.length == 0) {
            // Kept separate from the final exception so that "no bean of this type" can be told
            // apart from "none exported".
            throw new NoSuchBeanDefinitionException(beanClass, "No beans has type " + beanClass.getName());
        }
        
        // see if any of the names is exportable
        Set<String> exportableNames = getExportableBeans();
        for(String name : names) {
            if (exportableNames.contains(name)) {
                // done - return the bean instance
                return (T)getComponentBean(name);
            }
        }
        
        // no exportable bean found - throw an exception
        throw new NoSuchBeanDefinitionException(beanClass, "No exportable beans has type " + beanClass.getName());
    }
}
