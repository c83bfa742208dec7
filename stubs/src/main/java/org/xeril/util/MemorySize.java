// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

/**
 * A number of bytes, written as text such as "512", "64k", "10MB" or "2g" (units of 1024).
 */
public class MemorySize
{
    private static final String UNITS = "bkmgt";

    private final long _sizeInBytes;

    public MemorySize(long sizeInBytes)
    {
        _sizeInBytes = sizeInBytes;
    }

    public long getSizeInBytes()
    {
        return _sizeInBytes;
    }

    public static MemorySize parseMemorySize(String text)
    {
        String s = text.trim().toLowerCase();
        if (s.endsWith("b") && s.length() > 1 && UNITS.indexOf(s.charAt(s.length() - 2)) > 0)
        {
            s = s.substring(0, s.length() - 1);
        }
        long factor = 1;
        int unit = s.isEmpty() ? -1 : UNITS.indexOf(s.charAt(s.length() - 1));
        if (unit >= 0)
        {
            factor = 1L << (10 * unit);
            s = s.substring(0, s.length() - 1).trim();
        }
        try
        {
            return new MemorySize(Long.parseLong(s) * factor);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("invalid memory size: " + text, e);
        }
    }
}
