/*
 * A DispatcherServlet whose web application context is a components context. Once Spring has set
 * that context up, the servlet attaches a child component built from the parent context's
 * component. The child reuses most of the parent's settings. It loads resources from the servlet
 * context instead and reads its Spring config from a location derived from the servlet namespace.
 */
package com.linkedin.spring.servlet;

import com.linkedin.configuration.data.ConfigurationDataSource;
import com.linkedin.spring.core.Component;
import com.linkedin.spring.core.ComponentFactory;
import com.linkedin.spring.core.ComponentsXmlWebApplicationContext;
import com.linkedin.spring.core.ConfigurableComponentWebApplicationContext;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.util.servlet.resource.ServletContextResource;

import java.io.IOException;

import org.springframework.context.ApplicationContextException;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.xeril.log.Log;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoaderImpl;
import org.xeril.util.io.resource.ResourceManager;
import org.xeril.util.io.resource.ResourceManagerImpl;

public class SpringMVCComponentsDispatcherServlet extends DispatcherServlet
{
  public static final String MODULE = SpringMVCComponentsDispatcherServlet.class.getName();
  public static final Log log = LiSpringLog.getLog(MODULE);

  public SpringMVCComponentsDispatcherServlet()
  {
    // Setting the class in the constructor puts it in place before the servlet creates its
    // context.
    setContextClass(ComponentsXmlWebApplicationContext.class);
  }

  @Override
  protected void postProcessWebApplicationContext(ConfigurableWebApplicationContext wac)
  {
    super.postProcessWebApplicationContext(wac);

    // The parent context must be a component web context, and any other parent fails this cast.
    final ConfigurableComponentWebApplicationContext parent = (ConfigurableComponentWebApplicationContext)wac.getParent();
    final Component parentComponent = parent.getComponent();

    final Component component;
    try
    {
      final Resource root = ServletContextResource.create(getServletContext());
      // The temp and main root directories come from the parent, and only resource loading is
      // rooted at the servlet context.
      final ResourceManager resourceManager = new ResourceManagerImpl(
        parentComponent.getResourceManager().getTmpDir(),
        parentComponent.getResourceManager().getMainRootDir(),
        new ResourceLoaderImpl(root));
      // External settings take precedence, with the parent's local properties as the fallback.
      final ConfigurationDataSource externalAndParentLocalConfiguration =
          new SpringMVCComponentConfigurationDataSource(
              parentComponent.getExternalConfigurationDataSource(),
              parentComponent.getLocalProperties());

      // Metadata, name, context factory, injected properties and beans all come from the parent,
      // and the config location array holds a single entry.
      ComponentFactory factory = new ComponentFactory(
          parentComponent.getComponentMetadata(),
          parentComponent.getComponentName(),
          parentComponent.getApplicationContextFactory(),
          resourceManager,
          externalAndParentLocalConfiguration,
          parentComponent.getInjectedProperties(),
          parentComponent.getCfg2Properties(),
          parentComponent.getInjectedBeans(),
          new String[]{getConfigLocation()});
      component = factory.createComponent();
    }
    catch (IOException e)
    {
      // An I/O failure while building the component stops context setup for this servlet.
      throw new ApplicationContextException("error creating application context for servlet " + getServletName(), e);
    }

    final ConfigurableComponentWebApplicationContext cwac = (ConfigurableComponentWebApplicationContext)wac;
    cwac.setComponent(component);
  }

  public String getConfigLocation()
  {
    // With Spring's default namespace, the servlet name plus "-servlet", a servlet named "app"
    // gives "/WEB-INF/app-servlet.spring".
    return "/WEB-INF/" + getNamespace() + ".spring";
  }
}
