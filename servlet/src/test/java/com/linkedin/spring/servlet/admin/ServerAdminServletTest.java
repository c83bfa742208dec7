/*
 * Checks the health output of ServerAdminServlet in three setups. One uses a configured composite
 * admin whose result follows a switch bean. One uses a slow admin that the serverAdminTimeout
 * parameter cuts off. The last has no admin configured and reports GOOD.
 */
package com.linkedin.spring.servlet.admin;

import static org.junit.Assert.*;

import com.linkedin.spring.servlet.WebAppFixture;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class ServerAdminServletTest
{
    @Test
    public void printsHealthOfConfiguredAdminOrDefault() throws Exception
    {
        WebAppFixture app = new WebAppFixture("\"props\"");
        try
        {
            // serverAdmin: a composite of a disabled BAD admin and the "switch" admin
            ServerAdminServlet servlet = new ServerAdminServlet();
            servlet.init(app.config("admin", "serverAdmin", "lin:serverAdmin"));
            // The action parameter is optional here: the next call, made without it, gets the same
            // health output.
            assertEquals("GOOD", app.call(servlet, "GET", null, "action", "healthStatus").getContentAsString().trim());
            ((ControllableServerAdminImpl) app.root().getBean("switch")).setGood(false);
            // Flipping the switch bean changes the result without re-init, so the servlet reads
            // the health status on each request.
            assertEquals("BAD", app.call(servlet, "GET", null).getContentAsString().trim());

            // a configured admin gets the timeout too: a check slower than it reports BAD
            ((ConfigurableApplicationContext) app.root()).getBeanFactory().registerSingleton("slow", new ServerAdmin()
            {
                public HealthStatus getHealthStatus()
                {
                    // Sleeps 3s, far beyond the 100ms timeout, so the servlet reports BAD before
                    // this check returns. An interrupt is ignored.
                    try { Thread.sleep(3000); } catch (InterruptedException e) { }
                    return new HealthStatus(HealthStatus.StatusCode.GOOD, null);
                }
            });
            ServerAdminServlet slow = new ServerAdminServlet();
            slow.init(app.config("admin", "serverAdmin", "lin:slow", "serverAdminTimeout", "100ms"));
            // startsWith, because a timed-out BAD may carry more text after the code.
            assertTrue(app.call(slow, "GET", null).getContentAsString().startsWith("BAD"));

            ServerAdminServlet defaultAdmin = new ServerAdminServlet();
            // No serverAdmin parameter, so the servlet uses a default admin that reports GOOD. The
            // timeout is written as "1s".
            defaultAdmin.init(app.config("health", "serverAdminTimeout", "1s"));
            assertEquals("GOOD", app.call(defaultAdmin, "GET", null).getContentAsString().trim());
        }
        finally
        {
            app.close();
        }
    }
}
