package com.linkedin.spring.servlet;

import com.linkedin.spring.log.LiSpringLog;

import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.xeril.log.Log;
import org.xeril.util.config.ConfigHelper;

/**
 * Resolves init objects, first from an explicit map and then from Spring beans named by
 * "lin:"-prefixed values.
 */
public class InitHelper
{
    public static final String INIT_PARAM_PREFIX = "lin:";

    private Map<String, Object> _initObjMap = Collections.emptyMap();

    public static final Log _log = LiSpringLog.getLog(InitHelper.class.getName());

    /**
     * Null is accepted here; getInitObjMap then returns an empty map.
     */
    public void setInitObjMap(Map<String, Object> initObjMap)
    {
        _initObjMap = initObjMap;
    }

    public Map<String, Object> getInitObjMap()
    {
        if (_initObjMap != null)
        {
            return _initObjMap;
        }
        else
        {
            return Collections.emptyMap();
        }
    }

    /**
     * A missing bean gives null rather than an exception.
     */
    public <T> T getInitObj(final String name, final String beanName, ServletContext servletContext)
    {
        try
        {
            return doGetInitObj(name, beanName, servletContext);
        }
        catch (NoSuchBeanDefinitionException e)
        {
            return null;
        }
    }

    /**
     * Gets the value corresponding to the specified initialization parameter name.
     * <br>
     * The resolution order is the following:
     * <ol>
     * <li>the {@link #getInitObjMap() init object map}.</li>
     * <li>the application context stored in the {@link ServletContext servlet context} (as a bean name is prefixed by {@link #INIT_PARAM_PREFIX}).</li>
     * <li>the <code>defaultValue</code></li>
     * </ol>
     *
     * @param name         the name of the initialization parameter for the object
     * @param beanName     the bean name of the object in the servlet scope
     * @param defaultValue if the corresponding object does not exist, the <code>defaultValue</code> is returned
     * @param servletContext the servlet context (used to resolve bean names)
     * @return the value corresponding to the specified initialization parameter name.
     */
    public <T> T getInitObj(final String name, final String beanName, final T defaultValue, ServletContext servletContext)
    {
        try
        {
            T initObj = doGetInitObj(name, beanName, servletContext);
            if (initObj == null)
            {
                initObj = defaultValue;
            }

            return initObj;
        }
        catch (NoSuchBeanDefinitionException e)
        {
            return defaultValue;
        }
    }

    /**
     * Looks in the map under the parameter name first. Only when that gives null and the bean name
     * starts with "lin:" is a bean fetched. For example, "lin:userDao" asks for bean "userDao",
     * and "lin:%{com.foo.Names.DAO}" asks for the bean named by that constant. With any other bean
     * name the result is null.
     */
    private <T> T doGetInitObj(final String name, String beanName, ServletContext servletContext)
    {
        T initObj = (T) getInitObjMap().get(name);
        if (initObj == null)
        {
            if (beanName != null && beanName.startsWith(INIT_PARAM_PREFIX))
            {
                beanName = beanName.substring(INIT_PARAM_PREFIX.length());
                beanName = ParamParser.getExpandedValue(beanName);

                // servlet bean property set. Let's see if we can find it
                ApplicationContext wac = (ApplicationContext)servletContext.getAttribute(ComponentsContextLoaderListener.APP_CTX_ATTR_NAME);

                // Expects the application context under the "lispring:applicationContext" servlet
                // context attribute.
                initObj = (T) wac.getBean(beanName);
            }
        }

        return initObj;
    }


    /**
     * Gets the Object value corresponding to the specified initialization parameter name and throws an exception if it
     * could not be found or is null.
     * <br>
     * The resolution order is the following:
     * <ol>
     * <li>the {@link #getInitObjMap() init object map}.</li>
     * <li>the application context stored in the {@link ServletContext servlet context} (as a bean name is prefixed by {@link #INIT_PARAM_PREFIX}).</li>
     * <li>throws an Exception</li>
     * </ol>
     * @param name         the name of the initialization parameter for the object
     * @param beanName     the bean name of the object in the servlet scope
     * @param servletContext the servlet context (used to resolve bean names)
     * @return the Object value corresponding to the specified initialization parameter name.
     */
    public <T> T getRequiredInitObj(final String name, final String beanName, ServletContext servletContext)
    {
        try
        {
            return (T)ConfigHelper.getRequired(doGetInitObj(name, beanName, servletContext));
        }
        catch (NoSuchBeanDefinitionException e)
        {
            // Reports the missing bean under the bean name, keeping the Spring exception as the
            // cause.
            ConfigHelper.MissingConfigParameterException mcpe = new ConfigHelper.MissingConfigParameterException(beanName);
            mcpe.initCause(e);
            throw mcpe;
        }
    }


}
