// Stand-in for the outside library com.linkedin.util.servlet.filter: only the members this project calls.
package com.linkedin.util.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Runs beforeChain, then the chain when beforeChain returns true, then afterChain.
 */
public abstract class AbstractFilter<Req extends ServletRequest, Resp extends ServletResponse> implements Filter
{
    public void init(ServletContext servletContext) throws ServletException
    {
    }

    protected abstract boolean beforeChain(Req request, Resp response) throws Exception;

    protected abstract void afterChain(Req request, Resp response) throws Exception;

    @SuppressWarnings("unchecked")
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        try
        {
            if (beforeChain((Req) request, (Resp) response))
            {
                chain.doFilter(request, response);
            }
            afterChain((Req) request, (Resp) response);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (ServletException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
    }
}
