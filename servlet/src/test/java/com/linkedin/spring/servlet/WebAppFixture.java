package com.linkedin.spring.servlet;

import java.io.File;

import javax.servlet.Servlet;
import javax.servlet.ServletContextEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The web app under servlet-test/webapp booted as a container does it: its servlet context (with
 * the web.xml context parameters) handed to a ComponentsContextLoaderListener.
 */
public class WebAppFixture
{
    public final MockServletContext context;
    public final ComponentsContextLoaderListener listener = new ComponentsContextLoaderListener();

    public WebAppFixture(String exportBeans) throws Exception
    {
        System.setProperty("servlet.test.app", "shop");
        File base = new File(WebAppFixture.class.getResource("/servlet-test/webapp").toURI());
        context = new MockServletContext("file:" + base.getAbsolutePath(), new FileSystemResourceLoader());
        context.addInitParameter("components", "/WEB-INF/components/app");
        context.addInitParameter("export_beans", exportBeans);
        listener.contextInitialized(new ServletContextEvent(context));
    }

    public ApplicationContext root()
    {
        return (ApplicationContext) context.getAttribute(ComponentsContextLoaderListener.APP_CTX_ATTR_NAME);
    }

    public void close()
    {
        listener.contextDestroyed(new ServletContextEvent(context));
    }

    /** A servlet config with init parameters given as name, value, name, value... */
    public MockServletConfig config(String name, String... params)
    {
        MockServletConfig config = new MockServletConfig(context, name);
        for (int i = 0; i < params.length; i += 2)
        {
            config.addInitParameter(params[i], params[i + 1]);
        }
        return config;
    }

    /** Sends a request with the given path info and parameters (name, value...) to the servlet. */
    public MockHttpServletResponse call(Servlet servlet, String method, String pathInfo, String... params)
        throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest(context, method, "/s" + (pathInfo == null ? "" : pathInfo));
        request.setServletPath("/s");
        request.setPathInfo(pathInfo);
        for (int i = 0; i < params.length; i += 2)
        {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }
}
