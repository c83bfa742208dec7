// Stand-in for the outside library org.xeril.log: only the members this project calls. It hands
// on to commons-logging.
package org.xeril.log;

import org.apache.commons.logging.LogFactory;

public class Log
{
    private final org.apache.commons.logging.Log _log;

    private Log(org.apache.commons.logging.Log log)
    {
        _log = log;
    }

    public static Log getLog(String name)
    {
        return new Log(LogFactory.getLog(name));
    }

    public boolean isDebugEnabled() { return _log.isDebugEnabled(); }
    public boolean isInfoEnabled() { return _log.isInfoEnabled(); }
    public boolean isWarnEnabled() { return _log.isWarnEnabled(); }

    public void debug(Object message) { _log.debug(message); }
    public void debug(Throwable th) { _log.debug(th.getMessage(), th); }

    public void info(Object message) { _log.info(message); }

    public void warn(Object message) { _log.warn(message); }
    public void warn(Object message, Throwable th) { _log.warn(message, th); }

    public void error(Object message) { _log.error(message); }
    public void error(Object message, Throwable th) { _log.error(message, th); }
    public void error(Throwable th) { _log.error(th.getMessage(), th); }
}
