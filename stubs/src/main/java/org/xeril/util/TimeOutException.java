// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

public class TimeOutException extends Exception
{
    public TimeOutException(String message)
    {
        super(message);
    }
}
