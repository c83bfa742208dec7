/*
 * Boots the test web app through WebAppFixture and checks what the components context loader
 * listener builds. It covers property layering, the property accessor list kept in the servlet
 * context, beans exported as context attributes and the start of the main bean, then checks that
 * all of these are removed on shutdown. A second test turns on the cfg2 system property and checks
 * which property sources are read instead.
 */
package com.linkedin.spring.servlet;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class ComponentsContextLoaderListenerTest
{
    @Test
    public void bootsRootComponentExportsBeansAndCleansUpOnShutdown() throws Exception
    {
        // export_beans is a JSON-style list. A plain name exports that bean under its own name.
        // The map form exports bean serverAdmin under a context name given by a placeholder for a
        // static constant.
        WebAppFixture app = new WebAppFixture("[\"props\", {\"ctxName\": "
            + "\"%{com.linkedin.spring.servlet.ServletEnvConstants.SERVER_ADMIN}\", \"beanName\": \"serverAdmin\"}]");
        ServletContext ctx = app.context;
        ApplicationContext root = app.root();

        // local properties < global < override < injected (found under the app name, given by a
        // system-property placeholder); the CFG2 file (d) is not read
        Map<?, ?> props = (Map<?, ?>) root.getBean("props");
        assertEquals("global", props.get("a"));
        assertEquals("override", props.get("b"));
        assertEquals("injected", props.get("c"));
        assertEquals("local", props.get("d"));

        // container properties, global file, override file
        assertEquals(3, ((List<?>) ctx.getAttribute(ComponentsContextLoaderListener.PROPERTY_ACCESSOR_ATTR_NAME)).size());
        assertSame(props, ctx.getAttribute("props"));
        assertSame(root.getBean("serverAdmin"), ctx.getAttribute("serverAdmin"));
        // __main__ is defined in /WEB-INF/components/default-cmpt
        assertTrue(((Probe) root.getBean("__main__")).started);

        // Closing calls contextDestroyed. After it, the context must be inactive and every
        // attribute set at boot must be removed, exported beans included.
        app.close();
        assertFalse(((ConfigurableApplicationContext) root).isActive());
        assertNull(ctx.getAttribute(ComponentsContextLoaderListener.APP_CTX_ATTR_NAME));
        assertNull(ctx.getAttribute(ComponentsContextLoaderListener.PROPERTY_ACCESSOR_ATTR_NAME));
        assertNull(ctx.getAttribute("props"));
        assertNull(ctx.getAttribute("serverAdmin"));
    }

    @Test
    public void cfg2FileReplacesGlobalAndInjectedFiles() throws Exception
    {
        // This system property is JVM-wide, so it is cleared in finally to keep it out of other
        // tests in the same JVM.
        System.setProperty("com.linkedin.app.config.cfg2", "true");
        try
        {
            WebAppFixture app = new WebAppFixture("\"props\"");
            Map<?, ?> props = (Map<?, ?>) app.root().getBean("props");
            // With cfg2 on, a and c fall back to the local values, b keeps the override and d
            // comes from the cfg2 file. This is the reverse of the first test for a, c and d.
            assertEquals("local", props.get("a"));
            assertEquals("override", props.get("b"));
            assertEquals("local", props.get("c"));
            assertEquals("cfg2", props.get("d"));
            app.close();
        }
        finally
        {
            System.clearProperty("com.linkedin.app.config.cfg2");
        }
    }
}
