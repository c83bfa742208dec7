package com.linkedin.spring.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles HTTP requests
 */
public interface HttpRequestHandler
{
	/**
	 * Handles a GET request
	 */
	public void handleHttpRequest(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
