/*
 * Delegates to a filter resolved from the required "filter" init object. It wraps the container's
 * config in a SpringFilterConfig, so the delegate reads resolved init parameters.
 */
package com.linkedin.spring.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SpringFilterConfigFilter implements Filter
{
    public static final String FILTER_PARAM = "filter";
    
    Filter _filter;

    /**
     * Subclasses can override this to supply a different config wrapper.
     */
    protected SpringFilterConfig initFilterConfig(FilterConfig config)
    {
        return new SpringFilterConfig(config);
    }
    
	public void init(FilterConfig filterConfig) throws ServletException
	{
	    SpringFilterConfig config = initFilterConfig(filterConfig);
	    _filter = config.getRequiredInitObj(FILTER_PARAM);
        _filter.init(config);
	}

	public void destroy()
	{
	    // Both destroy and doFilter rely on init having set the delegate.
	    _filter.destroy();
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException
	{
		_filter.doFilter(request, response, filterChain);
	}
}
