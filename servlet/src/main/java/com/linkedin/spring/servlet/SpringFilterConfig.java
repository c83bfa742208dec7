package com.linkedin.spring.servlet;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.xeril.util.config.ConfigHelper;

/**
 * Wraps a FilterConfig so that "lin:"-prefixed init parameters resolve to Spring beans, and an
 * optional "initObjMap" supplies objects by name.
 */
public class SpringFilterConfig implements FilterConfig
{
    public static final String INIT_OBJ_MAP_PARAM = "initObjMap";
    
    private final FilterConfig _config;
    private final InitHelper _initHelper = new InitHelper();

    public SpringFilterConfig(FilterConfig config)
    {
    	// This must be set first, because the lookup below reads init parameters through it.
    	_config = config;
    	
        // At this point the helper's map is still empty, so "initObjMap" can only come from a
        // "lin:" bean.
        Map<String, Object> initObjMap = getInitObj(INIT_OBJ_MAP_PARAM);
        
        if (initObjMap != null)
        {
            _initHelper.setInitObjMap(initObjMap);
        }
	}

	public String getFilterName()
	{
		return _config.getFilterName();
	}

	public String getInitParameter(String name)
	{
        final String value = _config.getInitParameter(name);
        // The raw parameter is passed both as bean name and as default. A "lin:" value naming a
        // String bean becomes that string; any other value is returned as written, so a BaseFilter
        // can still resolve a "lin:" value naming another kind of bean.
        final Object result = _initHelper.getInitObj(name, value, value, _config.getServletContext());
        return (result instanceof String) ? (String) result : value;
	}

	public Enumeration getInitParameterNames()
	{
		return _config.getInitParameterNames();
	}

	public ServletContext getServletContext()
	{
		return _config.getServletContext();
	}

    public <T> T getInitObj(String name)
    {
        final String value = _config.getInitParameter(name);
        return _initHelper.getInitObj(name, value, _config.getServletContext());
    }

    public <T> T getRequiredInitObj(String name)
    {
        return (T)ConfigHelper.getRequired(getInitObj(name));
    }
}
