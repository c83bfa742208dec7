/*
 * Runs a list of filters as one filter in the container chain. The list comes from the "filters"
 * init object, and each filter is initialized with the servlet context. For each request it builds
 * a nested chain that steps through the list and then resumes the container chain. It marks the
 * request while the list runs, so a repeated invocation on the same request passes straight
 * through.
 */
package com.linkedin.spring.servlet;

import com.linkedin.util.servlet.filter.Filter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SpringFilter extends BaseFilter
{
    private List<Filter> _filters;

    public void init(FilterConfig filterConfig) throws ServletException
    {
        super.init(filterConfig);
        
        _filters = getRequiredInitObj("filters");
        
        for (Filter filter : _filters)
        {
            filter.init(filterConfig.getServletContext());
        }
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, final FilterChain filterChain)
        throws IOException, ServletException
    {
        // The mark is managed by BaseFilter and set here only while this filter's list is running.
        boolean hasBeenApplied = hasBeenAppliedTo(servletRequest);

        if (hasBeenApplied)
        {
            _log.error("Skipping duplicate {" + this + 
                "} filter invocation");
        }

        if (hasBeenApplied || _filters.isEmpty())
        {
            filterChain.doFilter(servletRequest, servletResponse);
        }
        else
        {
            markAppliedTo(servletRequest);
            try
            {
                // A new chain per request keeps each iterator private to that request. Each call
                // advances the iterator, so filters run in list order, and a filter that never
                // calls the chain stops the rest, the container chain included.
                FilterChain chain = new FilterChain()
                {
                    private final Iterator<Filter> _iter = _filters.iterator();
                    
                    public void doFilter(ServletRequest servletRequest,
                        ServletResponse servletResponse) throws IOException,
                        ServletException
                    {
                        if (_iter.hasNext())
                        {
                            _iter.next().doFilter(servletRequest, servletResponse, this);
                        }
                        else
                        {
                            filterChain.doFilter(servletRequest, servletResponse);
                        }
                    }
                };
                
                chain.doFilter(servletRequest, servletResponse);
            }
            finally
            {
                // Clearing in finally removes the mark even when a filter throws.
                clearAppliedTo(servletRequest);
            }
        }
    }
}
