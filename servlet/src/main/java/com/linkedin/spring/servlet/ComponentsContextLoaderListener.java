/*
 * Boots the application context when the web application starts and tears it down when it stops.
 * contextInitialized gets a loader from createContextLoader, which is a ComponentsContextLoader
 * unless a subclass overrides it, and lets it build the context. It then publishes the context,
 * the external configuration data and the beans named in export_beans as servlet context
 * attributes, and starts a "__main__" bean that is Startable. contextDestroyed closes the context
 * and removes the same attributes, using the names kept in _beansMap.
 */
package com.linkedin.spring.servlet;

import com.linkedin.spring.log.LiSpringLog;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.xeril.log.Log;
import org.xeril.util.Startable;

/**
 * A <code>ServletContextListener</code> that uses a {@link ComponentsContextLoader} to bootstrap the
 * application context.  To use this in a web application, simply declare the listener in
 * the <i>web.xml</i>:
<pre>
<code>
&lt;listener&gt;
    &lt;listener-class&gt;com.linkedin.spring.servlet.ComponentsContextLoaderListener&lt;/listener-class&gt;
&lt;/listener&gt;
</code>
</pre>
 *
 * The application context is stored in the servlet context under {@link #APP_CTX_ATTR_NAME}, and the
 * external configuration data under {@link #PROPERTY_ACCESSOR_ATTR_NAME}.
 * <p>
 * Beans listed in the <code>export_beans</code> context init parameter are also placed in the
 * <code>ServletContext</code>. If a bean named "__main__" exists and is {@link Startable}, it is started.
 * 
 * @see ComponentsContextLoader
 */
public class ComponentsContextLoaderListener implements ServletContextListener
{
    public static final String MODULE = ComponentsContextLoaderListener.class.getName();

    public static final Log log = LiSpringLog
            .getLog(ComponentsContextLoaderListener.class.getName());

    public static final String APP_CTX_ATTR_NAME = "lispring:applicationContext";

    public static final String PROPERTY_ACCESSOR_ATTR_NAME = "lispring:propertyAccessor";

    public static final String SERVLET_CONTEXT_KEY = "ctxName";

    public static final String SPRING_CONTEXT_KEY = "beanName";

    /**
     * Null until contextInitialized has built the context.
     */
    private ApplicationContext _wac;
    
    private ContextLoader _contextLoader;

    /**
     * Kept so contextDestroyed can remove exactly the attribute names exported at startup; null
     * when export_beans is absent.
     */
    private Map<String, String> _beansMap;

    public void contextInitialized(ServletContextEvent event)
    {
        try
        {
            _contextLoader = createContextLoader();
            _wac = _contextLoader.initWebApplicationContext(event.getServletContext()); // starts the app context loader
            setServletContextAttributes(event.getServletContext());
            log.info("Boot sequence complete.");
        }
        catch (Throwable t)
        {
            // Every failure, including Errors and checked exceptions, is logged and rethrown
            // unchecked; runtime exceptions pass through unchanged and other throwables are
            // wrapped.
            log.error("error in contextInitialized", t);
            if (t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            }
            else
            {
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * The context attribute is set first, then the exported beans, and only then is the main bean
     * started.
     */
    protected void setServletContextAttributes(ServletContext ctx)
    {
        ctx.setAttribute(APP_CTX_ATTR_NAME, _wac);
        // Only a ComponentsContextLoader exposes the external configuration list; any other loader
        // from an overriding createContextLoader leaves this attribute unset.
        if (_contextLoader instanceof ComponentsContextLoader)
        {
            ctx.setAttribute(PROPERTY_ACCESSOR_ATTR_NAME, ((ComponentsContextLoader)_contextLoader).getExternalConfigurationData());
        }
        else
        {
            log.warn("No Property Accessor found, attribute "
                    + PROPERTY_ACCESSOR_ATTR_NAME + " will not be set in servlet context");
        }
        
        String exportBeans = ctx.getInitParameter("export_beans");
        if (exportBeans != null)
        {
            // key=servletContextName value=beanName
            _beansMap = getExportBeansMap(exportBeans);
            
            if (log.isInfoEnabled())
            {
                log.info("Inserting in servlet context " +  _beansMap.size() + " attributes declared in export_beans");
            }

            for (Map.Entry<String, String> entry : _beansMap.entrySet())
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Setting attribute " + entry.getKey() + " from bean named " + entry.getValue());
                }
                
                // This call is outside the try below, so a bean name the context lacks makes
                // Spring throw and aborts startup.
                ctx.setAttribute(entry.getKey(), _wac.getBean(entry.getValue()));
            }
        }

        // start the main component
        try
        {
            // A missing main bean is only logged, and a main bean that is not Startable is left
            // alone; any exception from start is wrapped. The NoSuchBeanDefinitionException catch
            // must stay ahead of the Exception catch, or the code no longer compiles.
            Object main = _wac.getBean("__main__");
            if (main instanceof Startable)
            {
                log.info("Main bean is a startable. Starting...");

                Startable startable = (Startable) main;
                startable.start();

                log.info("Started.");
                
            }
        }
        catch (NoSuchBeanDefinitionException e)
        {
            log.info("No main bean defined");
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

    }

    public Map<String, String> getExportBeansMap(String exportBeans)
    {
        return ParamParser.parse(exportBeans);
    }

    protected ContextLoader createContextLoader()
    {
        return new ComponentsContextLoader();
    }
    
    public ContextLoader getContextLoader()
    {
        return _contextLoader;
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        log.info("Shutting down...");

        event.getServletContext().removeAttribute(APP_CTX_ATTR_NAME);
        // The loader is null when startup failed before createContextLoader returned, and closing
        // is skipped then.
        if (_contextLoader != null)
        {
            _contextLoader.closeWebApplicationContext(event.getServletContext());
        }
        removeServletContextAttributes(event.getServletContext());
        log.info("Shutdown complete.");
    }

    /**
     * Exported attributes are removed by the names recorded at startup. When none were exported,
     * only the context attribute and, for a ComponentsContextLoader, the configuration list are
     * removed.
     */
    protected void removeServletContextAttributes(ServletContext ctx)
    {
        ctx.removeAttribute(APP_CTX_ATTR_NAME);
        if (_contextLoader instanceof ComponentsContextLoader)
        {
            ctx.removeAttribute(PROPERTY_ACCESSOR_ATTR_NAME);
        }
        
        if (_beansMap != null)
        {
            for (Map.Entry<String, String> entry : _beansMap.entrySet())
            {
                ctx.removeAttribute(entry.getKey());
            }
        }
    }

    protected ApplicationContext getApplicationContext()
    {
        return _wac;
    }
}
