package com.linkedin.spring.testhelpers;

import com.linkedin.spring.core.ComponentFactoryBean;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.xeril.log.Log;

/**
 * This is a helper class to retrieve Spring beans for the framework. 
 */
class SpringHelper 
{
	private static final Log LOG = Log.getLog(SpringHelper.class.getName());
	
	/**
     * Returns an injectable public service of the given type and name which
     * was loaded during setup in the context of the current test.
     * <p>
     * Be advised that while this method allows tests to easily consume services
     * offered by many components, beware of the following impacts on the
     * fine-grained nature of Spring-based component frameworks:
     * <ul>
     * <li>it's harder for logic to combine many services together
     * <li>service-oriented declared configurations are weakened
     * </ul>
     * Prefer typical JavaBean injection instead.
     * 
     * @param beanClass the type of the service
     * @param beanName the public name of the service
     * @param rootBeanFactory the BeanFactory to use for the initial bean
     *  retrieval
     */
    @SuppressWarnings("unchecked")
    static <T> T getBean(final BeanFactory rootBeanFactory, final Class<T> beanClass, final String beanName)
    {
        LOG.info("Bean Name: " + beanName);
        LOG.info("Root Bean Factory: " + rootBeanFactory);
        // '#' separates a path through nested components. "a#b#c" takes the factory bean "&a" from
        // the root, then component "&b" inside it, then bean "c" from b's private beans. The "&"
        // prefix asks Spring for the FactoryBean itself.
        final String[] tokens = beanName.split("#");
        if (tokens.length > 1)
        {
            // Dynamic components and traversal
            ComponentFactoryBean fb = (ComponentFactoryBean) rootBeanFactory.getBean("&" + tokens[0]);
            for (int i = 1; i < tokens.length - 1; i++)
            {
                try
                {
                    fb = (ComponentFactoryBean) fb.getPrivateBean("&" + tokens[i]);
                }
                catch (NoSuchBeanDefinitionException e)
                {
                    // Check that the token is a bean and if it is, a component target issue occurred
                    // Let this exception propagate if that is not the case
                    fb.getPrivateBean(tokens[i]);
                    throw new NoSuchBeanDefinitionException(tokens[i], "[" + tokens[i]
                            + "] is not a component");
                }
            }
            // beanClass only fixes T and the result is not checked against it, so a type mismatch
            // fails at the caller's assignment.
            return (T) fb.getPrivateBean(tokens[tokens.length - 1]);
        }
        return (T) rootBeanFactory.getBean(beanName);
    }
}
