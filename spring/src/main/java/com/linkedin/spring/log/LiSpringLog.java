package com.linkedin.spring.log;

import org.xeril.log.Log;

/**
 * Logger name helper: class logger names starting with
 * "com.linkedin.spring" get that prefix replaced by the
 * package name of this class.
 */
public class LiSpringLog
{
	/**
	 * Resolves to "com.linkedin.spring.log". For example, "com.linkedin.spring.editors.URLEditor"
	 * gets the log name "com.linkedin.spring.log.editors.URLEditor".
	 */
	public static final String PREFIX = LiSpringLog.class.getPackage().getName();
	
	private static final String MAIN_PACKAGE = "com.linkedin.spring";
	
	/**
	 * Returns a logger with a logger name determined from the class name.
	 * 
	 * @param  aClass the class to base the Log name on
	 */
	public static Log getLog(Class aClass) 
    {
        return getLog(aClass.getName());
    }
	
	/**
     * Returns a logger with a name as specified, which
     * is usually the qualified class name which the log
     * is used in.
     * 
     * @param logName the name to create the log as
     */
    public static Log getLog(String logName) 
    {
        // apply prefix to framework classes only
    	if (logName.startsWith(MAIN_PACKAGE))
            logName = PREFIX + logName.substring(MAIN_PACKAGE.length());
        
        // Names outside MAIN_PACKAGE are passed through unchanged.
        return Log.getLog(logName);
    }
}
