// Stand-in for the outside library com.linkedin.util.servlet.filter: only the members this project calls.
package com.linkedin.util.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** A servlet filter that is given the servlet context rather than a FilterConfig. */
public interface Filter
{
    void init(ServletContext servletContext) throws ServletException;

    void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException;
}
