package com.linkedin.spring.servlet;

import com.linkedin.spring.log.LiSpringLog;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xeril.log.Log;

/**
 * Base class for filters that provides convenience methods to
 * obtain init-params
 */
public abstract class BaseFilter implements Filter
{
    /**
     * Shared by every BaseFilter subclass, since it is a static field.
     */
    public static final Log _log = LiSpringLog.getLog(BaseFilter.class.getName());

    /**
     * Request attribute that holds the set of filters marked as applied to this request. All
     * BaseFilter subclasses share it.
     */
    private static final String APPLIED_FILTERS_ATTR_NAME = "_appliedFilters";

    protected InitHelper _initHelper = new InitHelper();

    private FilterConfig _filterConfig;

    public void destroy()
    {
        // After destroy, the init-object getters can no longer be used. They also need init to
        // have run, because they read the FilterConfig.
        _filterConfig = null;
        _initHelper = null;
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
        _filterConfig = filterConfig;
    }

    public FilterConfig getFilterConfig()
    {
        return _filterConfig;
    }

    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse,
                         FilterChain filterChain)
            throws IOException, ServletException
    {
        // Only HTTP requests are supported. Any other request type fails here with a
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // When beforeFilter returns false, the rest of the chain is skipped but afterFilter still
        // runs. If the chain throws, afterFilter does not run, because there is no finally.
        if (beforeFilter(request, response))
        {
            filterChain.doFilter(servletRequest, servletResponse);
        }

        afterFilter(request, response);
    }

    /**
     * Method invoked before entering the chain.  Must return <code>true</code> to permit the filter chain to continue
     * continuing processing.  Subclasses should override this method if necessary.
     * This implementation returns <code>true</code>.
     *
     * @param request
     * @param response
     * @return <code>true</code> if the filter should continue processing
     */
    protected boolean beforeFilter(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        return true;
    }

    /**
     * Method invoked after returning from the chain.  Subclasses should override this method if necessary.
     * This implementation does nothing.
     *
     * @param request
     * @param response
     */
    protected void afterFilter(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        // nothing
    }

    /**
     * Get configured object from init params. The return type of this
     * method is cast to the right result type in client code, i.e. variable
     * type. The obj is obtained by obtaining an obj from the
     * ApplicationContext or locally if it has already been obtained. If the
     * param is not overridden it defaults to null.
     *
     * @param <T>           any object
     * @param name          The param name
     * @return T            Configured obj, null if not configured
     */
    public <T> T getInitObj(String name)
    {
        // The init-param value is the bean name. It is null when the param is absent.
        String beanName = getFilterConfig().getInitParameter(name);
        return _initHelper.getInitObj(name, beanName, getFilterConfig().getServletContext());
    }

    /**
     * Get configured object from init params. The return type of this
     * method is cast to the right result type in client code, i.e. variable
     * type. The obj is obtained by obtaining an obj from the
     * ApplicationContext or locally if it has already been obtained. If the
     * param is not overridden it defaults to the supplied default value.
     *
     * @param <T>           any object
     * @param name          The param name
     * @param defaultValue  Default value if param is not overridden
     * @return T            Configured obj, defaultValue if not configured
     */
    public <T> T getInitObj(String name, T defaultValue)
    {
        String beanName = getFilterConfig().getInitParameter(name);
        return _initHelper.getInitObj(name, beanName, defaultValue, getFilterConfig().getServletContext());
    }
    
    /**
     * Get configured object from init params. The return type of this
     * method is cast to the right result type in client code, i.e. variable
     * type. The obj is obtained by obtaining an obj from the
     * ApplicationContext or locally if it has already been obtained. If the
     * param is not overridden it throws an error.
     *
     * @param <T>           any object
     * @param name          The param name
     * @return T            Configured obj
     */
    public <T> T getRequiredInitObj(String name)
    {
        String beanName = getFilterConfig().getInitParameter(name);
        return _initHelper.getRequiredInitObj(name, beanName, getFilterConfig().getServletContext());
    }

    /**
     * The unchecked cast holds only as long as nothing else writes another type under this
     * attribute name.
     */
    @SuppressWarnings("unchecked")
    private Collection<Filter> getAppliedFilters(ServletRequest servletRequest)
    {
        // The set is created on first access, so even a plain hasBeenAppliedTo check leaves the
        // attribute on the request.
        Collection<Filter> appliedFilters = (Collection<Filter>) servletRequest.getAttribute(APPLIED_FILTERS_ATTR_NAME);
        if (appliedFilters == null)
        {
            appliedFilters = new HashSet<Filter>();
            servletRequest.setAttribute(APPLIED_FILTERS_ATTR_NAME, appliedFilters);
        }
        return appliedFilters;
    }

    /**
     *
     * @return <code>true</code> if this filter has been applied to the specified servlet request,
     *         <code>false</code> otherwise
     */
    protected boolean hasBeenAppliedTo(ServletRequest servletRequest)
    {
        // Membership uses the filter's equals and hashCode. Two instances of the same filter class
        // count separately unless those methods are overridden.
        return getAppliedFilters(servletRequest).contains(this);
    }

    /**
     * Marks this filter so {@link #hasBeenAppliedTo(javax.servlet.ServletRequest)} will return true for the specified servlet request.
     * @param servletRequest
     */
    protected void markAppliedTo(ServletRequest servletRequest)
    {
        // Assertions run only with -ea. Without it, marking twice is harmless because the
        // collection is a set.
        assert !hasBeenAppliedTo(servletRequest);
        getAppliedFilters(servletRequest).add(this);
    }

    /**
     * Marks this filter so {@link #hasBeenAppliedTo(javax.servlet.ServletRequest)} will return false for the specified servlet request.
     * @param servletRequest
     */
    protected void clearAppliedTo(ServletRequest servletRequest)
    {
        assert hasBeenAppliedTo(servletRequest);
        Collection<Filter> appliedFilters = getAppliedFilters(servletRequest);
        appliedFilters.remove(this);
        // Drops the attribute once no filter is marked, so the request does not carry an empty
        // set.
        if (appliedFilters.isEmpty())
        {
            servletRequest.removeAttribute(APPLIED_FILTERS_ATTR_NAME);
        }
    }

}
