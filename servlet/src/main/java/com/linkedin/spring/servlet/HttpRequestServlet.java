/*
 * Hands GET requests to a handler found under the "httpRequestHandler" init object and refuses
 * POST with 403 and a message.
 */
package com.linkedin.spring.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpRequestServlet extends BaseServlet
{
    private HttpRequestHandler _handler;

    public void init() throws ServletException
    {
        super.init();
        // The handler is required, so init fails without one, and all GET handling rests on it.
        _handler = getRequiredInitObj("httpRequestHandler");
    }

    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse response)
        throws ServletException, IOException
    {
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Only GET requests are allowed");
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        _handler.handleHttpRequest(request, response);
    }
}
