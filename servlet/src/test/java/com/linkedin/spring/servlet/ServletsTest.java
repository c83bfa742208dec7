/*
 * Calls each servlet type directly through WebAppFixture.call, which maps requests under servlet
 * path "/s", after configuring it with "lin:" bean references from the shared root context. The
 * success tests check status, content type and body. errorStatuses collects the failure codes for
 * the same servlets.
 */
package com.linkedin.spring.servlet;

import static org.junit.Assert.*;

import com.linkedin.spring.servlet.admin.ServerAdminServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ServletsTest
{
    /**
     * Shared by all tests. Each test builds its own servlet instances, so no servlet keeps state
     * from one test to the next.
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
    public void fileServletServesFilesUnderItsRoot() throws Exception
    {
        FileServlet servlet = new FileServlet();
        servlet.init(app.config("files", "root", "lin:filesRoot"));
        // Path info /sub/b.html selects a file in a subfolder of the location given by the
        // filesRoot bean.
        MockHttpServletResponse response = app.call(servlet, "GET", "/sub/b.html");
        assertEquals(200, response.getStatus());
        assertEquals("text/html", response.getContentType());
        assertEquals("<p>b</p>\n", response.getContentAsString());
    }

    @Test
    public void configurationServletServesConfigurationData() throws Exception
    {
        ConfigurationServlet servlet = new ConfigurationServlet();
        servlet.init(app.config("config", "configurationService", "lin:configurationService", "mimeTypes", "lin:mimeTypes"));
        // Path info /s.json returns configuration entry s rendered as JSON, followed by a trailing
        // newline.
        MockHttpServletResponse response = app.call(servlet, "GET", "/s.json");
        assertEquals(200, response.getStatus());
        assertEquals("application/json", response.getContentType());
        assertEquals("{\"k\":1}\n", response.getContentAsString());
    }

    @Test
    public void httpRequestServletHandsGetToItsHandler() throws Exception
    {
        HttpRequestServlet servlet = new HttpRequestServlet();
        servlet.init(app.config("hello", "httpRequestHandler", "lin:probe"));
        // Null path info gives request URI "/s". The handler writes the probe's value, which is
        // "local" in this web app.
        assertEquals("local", app.call(servlet, "GET", null).getContentAsString());
    }

    @Test
    public void errorStatuses() throws Exception
    {
        FileServlet files = new FileServlet();
        files.init(app.config("files", "root", "lin:filesRoot"));
        assertEquals(404, app.call(files, "GET", "/missing.txt").getStatus());

        ConfigurationServlet config = new ConfigurationServlet();
        config.init(app.config("config", "configurationService", "lin:configurationService", "mimeTypes", "lin:mimeTypes"));
        // A request with no path info is a bad request, while a path that names no entry is not
        // found.
        assertEquals(400, app.call(config, "GET", null).getStatus());
        assertEquals(404, app.call(config, "GET", "/missing.json").getStatus());

        ServerAdminServlet admin = new ServerAdminServlet();
        admin.init(app.config("admin"));
        // An action parameter the admin servlet does not know returns 400, and the error message
        // names that action.
        MockHttpServletResponse unknown = app.call(admin, "GET", null, "action", "reboot");
        assertEquals(400, unknown.getStatus());
        assertEquals("unknown action reboot", unknown.getErrorMessage());

        HttpRequestServlet hello = new HttpRequestServlet();
        hello.init(app.config("hello", "httpRequestHandler", "lin:probe"));
        // The servlet answers GET but refuses POST with 403.
        assertEquals(403, app.call(hello, "POST", null).getStatus());
    }
}
