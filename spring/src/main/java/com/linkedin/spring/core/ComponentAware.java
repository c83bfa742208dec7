package com.linkedin.spring.core;

/** 
 * An interface for Spring beans that want to access their underlying
 * {@link Component} instance.
 */
public interface ComponentAware
{
    /**
     * Invoked to configure the {@link Component} instance that
     * wraps the underlying Spring application context.
     * 
     * @param component the component instance associated with the
     *        underlying Spring application context. 
     */
    public void setComponent(Component component);
}
