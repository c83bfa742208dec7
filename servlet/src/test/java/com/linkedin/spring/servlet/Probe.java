/*
 * Test bean used through the web app's context. Tests read its started flag to see that the
 * container ran start(), and use its value as the response body.
 */
package com.linkedin.spring.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xeril.util.Startable;

/** Test bean: records start() and answers requests with its value. */
public class Probe implements Startable, HttpRequestHandler
{
    public String value;
    public boolean started;

    public void setValue(String value)
    {
        this.value = value;
    }

    public void start()
    {
        started = true;
    }

    public void handleHttpRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // print and not println, so tests can compare the body with the value exactly.
        response.getWriter().print(value);
    }
}
