/*
 * Copies a fixed set of named objects onto each HTTP request as attributes before the chain runs,
 * and removes them by the same names afterwards. The name-to-object map comes from one of three
 * constructors: a single name and object, a ready map, or a Config holder whose map and single
 * entry are merged.
 */
package com.linkedin.spring.servlet;

import com.linkedin.util.servlet.filter.AbstractFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xeril.util.config.ConfigHelper;

public class BeanToRequestAttributeFilter extends AbstractFilter<HttpServletRequest, HttpServletResponse>
{
    private final Map<String, Object> _beans;

    public BeanToRequestAttributeFilter(String attributeName, Object bean)
    {
        // Builds a fresh HashMap so the single pair gets a map of its own; for example ("user", u)
        // makes each request carry attribute "user" = u while the chain runs.
        this(new HashMap<String, Object>());
        _beans.put(attributeName, bean);
    }

    public BeanToRequestAttributeFilter(Map<String, Object> beans)
    {
        // Keeps the caller's map without copying it, so later changes to that map change which
        // attributes are set and removed.
        _beans = beans;
    }

    protected boolean beforeChain(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        for (Map.Entry<String, Object> entry : _beans.entrySet())
        {
            request.setAttribute(entry.getKey(), entry.getValue());
        }
        return true;
    }

    protected void afterChain(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // Removal goes by name only, so an attribute of the same name that the request held before
        // this filter ran is gone afterwards too.
        for (String attributeName : _beans.keySet())
        {
            request.removeAttribute(attributeName);
        }
    }

    public static class Config
    {
        private Map<String, Object> _beans;
        private String _attributeName;
        private Object _bean;

        public Config()
        {
        }

        public String getAttributeName()
        {
            return _attributeName;
        }

        public void setAttributeName(String attributeName)
        {
            _attributeName = attributeName;
        }

        public Object getBean()
        {
            return _bean;
        }

        public void setBean(Object bean)
        {
            _bean = bean;
        }

        public Map<String, Object> getBeans()
        {
            return _beans;
        }

        public void setBeans(Map<String, Object> beans)
        {
            _beans = beans;
        }

    }

    public BeanToRequestAttributeFilter(Config config)
    {
        Map<String, Object> beans = config.getBeans();
        if (beans == null)
        {
            beans = new HashMap<String, Object>();
        }
        String attributeName = config.getAttributeName();
        if (attributeName != null) {
            // When the Config supplied a map, the single entry is written into that map itself and
            // replaces any entry of the same name there.
            beans.put(attributeName, ConfigHelper.getRequired(config.getBean()));
        }
        _beans = beans;
    }

}
