/*
 * Streams files from a root resource given at init, mapping the request's path info to a file
 * beneath that root. Every HTTP method goes through service, so all methods fetch the same way.
 * Missing paths and anything that is not a regular file, such as a directory, answer 404.
 * Otherwise the content type comes from a shared MIME map that adds PNG to the defaults.
 */
package com.linkedin.spring.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xeril.util.Utils;
import org.xeril.util.io.resource.Resource;

public class FileServlet extends BaseServlet
{
    
    private static final long serialVersionUID = 1L;

    private static final MimetypesFileTypeMap _mime;
    /**
     * PNG is registered once per class load, and if that fails the map keeps its default types.
     */
    static
    {
        _mime = new MimetypesFileTypeMap();
        try
        {
            _mime.addMimeTypes("image/png png PNG");
        }
        catch (Exception ex)
        {
            // Ignore, the default mime types are used
        }
    }
    
    private Resource _root;


    public void init() throws ServletException
    {
        super.init();
        
        _root = getRequiredInitObj("root");
        _log.info("File servlet started. Root is: " + _root.getPath());
    }


    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        if (_log.isDebugEnabled())
        {
            _log.debug("Fetching file: " + request.getPathInfo());
        }
        File res;
        try
        {
            // chroot resolves the path info relative to the root, and a FileNotFoundException from
            // it is answered with 404, just like a missing file.
            res = _root.chroot(request.getPathInfo()).getFile();
            if (!res.isFile())
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        }
        catch (FileNotFoundException e)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType(_mime.getContentType(res));
        if (res.length() < Integer.MAX_VALUE)
        {
            // Set the content length. If we're above 2 Gb then the content length must not be set since it's not possible
            // to represent it as an int
            response.setContentLength((int) res.length());
        }
        // Closing the file stream in finally releases the handle even when copying fails partway,
        // for example on a dropped client connection.
        FileInputStream in = new FileInputStream(res);
        try
        {
            Utils.copy(new BufferedInputStream(in), response.getOutputStream());
        }
        finally
        {
            in.close();
        }
    }


}
