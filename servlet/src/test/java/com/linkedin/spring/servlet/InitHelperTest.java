/*
 * Checks how init parameters become objects for servlets and filters that share one booted web
 * app. A value is looked up first in an explicit init-object map, then as a "lin:" bean reference,
 * and otherwise the caller's default is used. Also checks how a missing required object is
 * reported.
 */
package com.linkedin.spring.servlet;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.mock.web.MockFilterConfig;
import org.xeril.util.config.ConfigHelper.MissingConfigParameterException;

public class InitHelperTest
{
    /**
     * Booted once for the class and closed after the last test, so all tests share one root
     * context and must not change its beans.
     */
    private static WebAppFixture app;

    @BeforeClass
    public static void boot() throws Exception
    {
        app = new WebAppFixture("\"props\"");
    }

    @AfterClass
    public static void shutdown()
    {
        app.close();
    }

    @Test
    public void initObjectsComeFromTheMapThenLinBeansThenTheDefault() throws Exception
    {
        BaseServlet servlet = new BaseServlet();
        // Parameter pairs: "mapped" points at probe but the map overrides it; admin's bean name is
        // itself a placeholder; "plain" has no "lin:" prefix, so it is never resolved to a bean.
        servlet.init(app.config("s", "mapped", "lin:probe", "admin",
                                "lin:%{com.linkedin.spring.servlet.ServletEnvConstants.SERVER_ADMIN}", "plain", "probe"));
        // The map is set after init and still wins for "mapped".
        servlet.setInitObjMap(Collections.<String, Object>singletonMap("mapped", "fromMap"));
        assertEquals("fromMap", servlet.getInitObj("mapped"));
        assertSame(app.root().getBean("serverAdmin"), servlet.getInitObj("admin"));
        assertEquals("default", servlet.getInitObj("plain", "default"));

        MockFilterConfig config = new MockFilterConfig(app.context, "f");
        config.addInitParameter("probe", "lin:probe");
        // An empty anonymous subclass, so a filter gets the same lookup through its FilterConfig.
        BaseFilter filter = new BaseFilter() {};
        filter.init(config);
        assertSame(app.root().getBean("probe"), filter.getRequiredInitObj("probe"));
    }

    @Test
    public void missingRequiredInitObjectFails() throws Exception
    {
        try
        {
            // HttpRequestServlet requires a handler object, so init without one fails at once.
            new HttpRequestServlet().init(app.config("hello"));
            fail();
        }
        catch (MissingConfigParameterException e)
        {
        }
        BaseServlet servlet = new BaseServlet();
        servlet.init(app.config("s", "x", "lin:noSuchBean"));
        // A reference to an unknown bean gives the default on the optional lookup. The required
        // lookup fails with Spring's NoSuchBeanDefinitionException as the cause.
        assertEquals("default", servlet.getInitObj("x", "default"));
        try
        {
            servlet.getRequiredInitObj("x");
            fail();
        }
        catch (MissingConfigParameterException e)
        {
            assertTrue(e.getCause() instanceof NoSuchBeanDefinitionException);
        }
    }
}
