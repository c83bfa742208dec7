/*
 * Plain-text HTTP handler whose text is set once through a setter and written on every request.
 */
package com.linkedin.spring.example;

import com.linkedin.spring.servlet.HttpRequestHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers with its message and the "visitor" request attribute set by the filter. */
public class HelloHandler implements HttpRequestHandler
{
    private String _message;

    public void setMessage(String message)
    {
        _message = message;
    }

    public void handleHttpRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        response.setContentType("text/plain");
        // String concatenation turns a missing "visitor" attribute, or a message never set, into
        // the word "null" instead of failing. For example, message "Hi" with no attribute prints
        // "Hi (visitor: null)".
        response.getWriter().println(_message + " (visitor: " + request.getAttribute("visitor") + ")");
    }
}
