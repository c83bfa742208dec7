/*
 * Checks that a dispatcher servlet's context is a child of the root context, and that a request
 * routed by servlet path and path info reaches the handler configured for it.
 */
package com.linkedin.spring.servlet;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SpringMVCComponentsDispatcherServletTest
{
    @Test
    public void servletComponentIsAChildOfTheRootAndServesItsHandler() throws Exception
    {
        WebAppFixture app = new WebAppFixture("\"props\"");
        try
        {
            // servlet "x" reads /WEB-INF/x-servlet.spring: a ServletWrappingController wrapping an
            // HttpRequestServlet whose handler is "lin:${handlerBean}", a root local property
            SpringMVCComponentsDispatcherServlet servlet = new SpringMVCComponentsDispatcherServlet();
            servlet.init(app.config("x"));
            // The parent is the root context itself, so the root's beans and properties are
            // visible to the servlet's context.
            assertSame(app.root(), servlet.getWebApplicationContext().getParent());

            MockHttpServletRequest request = new MockHttpServletRequest(app.context, "GET", "/x/hello");
            // The mock request does not split its URI, so the servlet path and path info are set
            // by hand.
            request.setServletPath("/x");
            request.setPathInfo("/hello");
            MockHttpServletResponse response = new MockHttpServletResponse();
            servlet.service(request, response);
            assertEquals(200, response.getStatus());
            assertEquals("local", response.getContentAsString());
            // The servlet is destroyed before app.close, so its context goes down before its
            // parent does.
            servlet.destroy();
        }
        finally
        {
            app.close();
        }
    }
}
