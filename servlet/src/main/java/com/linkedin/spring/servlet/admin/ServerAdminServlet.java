/*
 * Serves health checks over HTTP. init takes a ServerAdmin from the servlet's init objects, or
 * falls back to one that always reports GOOD. It then wraps that admin in AsyncServerAdmin, using
 * a timeout read from an init parameter, or 2s when the parameter is absent. service decodes the
 * action request parameter and answers an unrecognized value with a 400 error. It then writes the
 * status as plain text, followed by the stack trace of any attached throwable, which it also logs.
 */
package com.linkedin.spring.servlet.admin;

import com.linkedin.spring.servlet.BaseServlet;
import com.linkedin.spring.servlet.ServletEnvConstants;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xeril.log.Log;
import org.xeril.util.clock.Timespan;
import org.xeril.util.enums.EnumCodec;

public class ServerAdminServlet extends BaseServlet 
{
	public static final String MODULE = ServerAdminServlet.class.getName();
	public static final Log log = Log.getLog(MODULE);

	private static final String DEFAULT_SERVER_ADMIN_TIMEOUT = "2s";

	public static final String ACTION_PARAM = "action"; 

	public enum Action 
	{
		healthStatus
	}
	
	private ServerAdmin _serverAdmin;

	@Override
	public void init() throws ServletException 
	{
		super.init();
		// The configured admin, or the default one, gets the AsyncServerAdmin timeout wrapper.
		_serverAdmin = getInitObj(ServletEnvConstants.SERVER_ADMIN);
		if (_serverAdmin == null)
		{
			_serverAdmin = new ServerAdminImpl();
		}
		String serverAdminTimeoutParam = getServletConfig().getInitParameter(ServletEnvConstants.SERVER_ADMIN_TIMEOUT_PARAM);
		if (serverAdminTimeoutParam == null) {
			serverAdminTimeoutParam = DEFAULT_SERVER_ADMIN_TIMEOUT;
		}
		_serverAdmin = new AsyncServerAdmin(_serverAdmin, Timespan.parse(serverAdminTimeoutParam));
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		Action action = null;
		try
		{
			action = EnumCodec.URL.decode(Action.class, request.getParameter(ACTION_PARAM));
		}
		catch(IllegalArgumentException e)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown action " + request.getParameter(ACTION_PARAM));
			return;
		}
		// A null decode result falls back to the health check.
		if (action == null)
		{
			action = Action.healthStatus;
		}
		switch (action)
		{
		case healthStatus:
		{
		  HealthStatus hs = _serverAdmin.getHealthStatus();
		  response.setContentType("text/plain");
		  PrintWriter writer = response.getWriter();
		  // The first response line is the status code in the same URL enum encoding used to
		  // decode actions; any stack trace follows on later lines.
		  writer.println(EnumCodec.URL.encode(hs.getStatusCode()));
		  if (hs.getThrowable() != null)
		  {
		    hs.getThrowable().printStackTrace(writer);
		    log.error("Health error", hs.getThrowable());
		  }
		  return;
		}
		default:
			// Unreachable while Action has only healthStatus, so a new constant needs its own case
			// here.
			throw new RuntimeException("should not be here");
		}
	}
}
