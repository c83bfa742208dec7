// Stand-in for the outside library com.linkedin.exceptions: only the members this project calls.
package com.linkedin.exceptions;

/**
 * A checked exception for a failure inside a service.
 */
public class InternalException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InternalException(String message)
    {
        super(message);
    }

    public InternalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
