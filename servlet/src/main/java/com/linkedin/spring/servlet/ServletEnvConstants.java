/*
 * Shared string keys for the server admin entry and its timeout parameter.
 */
package com.linkedin.spring.servlet;

public class ServletEnvConstants
{
    public static final String SERVER_ADMIN = "serverAdmin";

    public static final String SERVER_ADMIN_TIMEOUT_PARAM = "serverAdminTimeout";
}
