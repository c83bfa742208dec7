// Stand-in for the outside library org.xeril.util.config: only the members this project calls.
package org.xeril.util.config;

public class ConfigHelper
{
    public static class MissingConfigParameterException extends RuntimeException
    {
        public MissingConfigParameterException(String message)
        {
            super(message);
        }
    }

    /** The value itself; null throws MissingConfigParameterException. */
    public static <T> T getRequired(T value)
    {
        if (value == null)
        {
            throw new MissingConfigParameterException("missing required config parameter");
        }
        return value;
    }
}
