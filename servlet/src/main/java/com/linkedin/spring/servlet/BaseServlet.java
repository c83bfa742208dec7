package com.linkedin.spring.servlet;

import com.linkedin.spring.log.LiSpringLog;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.xeril.log.Log;

/**
 * Base servlet that provides an InitHelper
 */
public class BaseServlet extends HttpServlet
{
    private static final long serialVersionUID = -4314863256189494461L;

    public static final Log _log = LiSpringLog.getLog(BaseServlet.class.getName());

    /**
     * One helper per servlet instance. The map setters below delegate to it.
     */
    final protected InitHelper _initHelper = new InitHelper();

    public BaseServlet()
    {
    }

    @Override
    public void init() throws ServletException
    {
        super.init();
    }

    /**
     * Supplies objects directly to the helper rather than through the servlet config.
     */
    public void setInitObjMap(Map<String, Object> initObjMap)
    {
        _initHelper.setInitObjMap(initObjMap);
    }

    public Map<String, Object> getInitObjMap()
    {
        return _initHelper.getInitObjMap();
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
        // getServletConfig is null until the container has called init(ServletConfig), so these
        // getters must not run earlier. The param value is the bean name, or null when absent.
        String beanName = getServletConfig().getInitParameter(name);
        return _initHelper.getInitObj(name, beanName, getServletConfig().getServletContext());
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
        String beanName = getServletConfig().getInitParameter(name);
        return _initHelper.getInitObj(name, beanName, defaultValue, getServletConfig().getServletContext());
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
        // When the param or object is missing, the helper decides how to fail. This method adds no
        // handling of its own.
        String beanName = getServletConfig().getInitParameter(name);
        return _initHelper.getRequiredInitObj(name, beanName, getServletConfig().getServletContext());
    }

}
