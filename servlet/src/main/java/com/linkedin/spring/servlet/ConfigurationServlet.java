/*
 * Serves stored configuration data over HTTP and treats GET and POST alike. The request's path
 * info is the lookup key passed to the configuration service. The returned bytes become the body,
 * with a content type chosen by matching the path's suffix against the mime-type map taken at
 * init. Each outcome is also recorded as a "status_code" request attribute: 400 for a missing path
 * or an InternalException, 404 for no data, and 200 on success.
 */
package com.linkedin.spring.servlet;

import com.linkedin.configuration.pub.ConfigurationService;
import com.linkedin.exceptions.InternalException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xeril.log.Log;

public class ConfigurationServlet extends BaseServlet
{
    private static final String MODULE = ConfigurationServlet.class.getName();
    private static final String DEFAULT_CONTENT_TYPE = "text/plain";
    private static final Log _log = Log.getLog(MODULE);

    private ConfigurationService _configurationService;
    private Map<String, String> _mimeTypes;

    /**
     * Both collaborators are required init objects, so init fails if either is absent, and they
     * must be set before any request arrives.
     */
    public void init() throws ServletException
    {
        super.init();
        _configurationService = getRequiredInitObj("configurationService");
        _mimeTypes = getRequiredInitObj("mimeTypes");
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        OutputStream outputStream = null;
        try
        {
            String pathInfo = request.getPathInfo();
            if (_log.isDebugEnabled())
            {
                _log.debug("Retrieving configuration data for " + pathInfo);
            }

            // A request to the servlet root carries no path info, which leaves no key to look up.
            if (pathInfo == null)
            {
                _log.error("bad REST call - '" + pathInfo + "'");
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                request.setAttribute("status_code", "400");
                return;
            }

            byte[] configurationData = _configurationService.getConfigurationData(pathInfo);
            // An empty array counts as absent, so a stored zero-length entry answers 404 rather
            // than an empty 200 body.
            if (configurationData == null || configurationData.length < 1)
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                request.setAttribute("status_code", "404");
                return;
            }

            response.setContentType(getContentType(pathInfo));
            // The length comes from the byte array, so the whole body is known before anything is
            // written.
            response.setContentLength(configurationData.length);
            outputStream = response.getOutputStream();
            outputStream.write(configurationData);
            outputStream.flush();
            request.setAttribute("status_code", "200");
        }
        catch (InternalException exc)
        {
            _log.error("Error occurred while serving configuration data for " + request.getPathInfo(), exc);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            request.setAttribute("status_code", "400");
        }
        finally
        {
            // The stream is non-null only once the success path reached getOutputStream; a close
            // failure is logged and not rethrown, so it cannot replace the outcome already sent.
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    _log.warn("Error closing output stream:", e);
                }
            }
        }
    }

    /**
     * Returns the value of the first entry, in the map's iteration order, whose key ends the path;
     * for example, key ".xml" matches "/app/settings.xml". With no match it falls back to
     * text/plain.
     */
    private String getContentType(String pathInfo)
    {
        for (Map.Entry<String, String> entry : _mimeTypes.entrySet())
        {
            if (pathInfo.endsWith(entry.getKey()))
            {
                return entry.getValue();
            }
        }
        return DEFAULT_CONTENT_TYPE;
    }
}
