// Stand-in for the outside library org.xeril.util.clock: only the members this project calls.
package org.xeril.util.clock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A duration written as a number and a unit: ms, s, m, h or d ("2s", "500ms"); a bare number is
 * milliseconds.
 */
public class Timespan
{
    private static final Pattern PATTERN = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d)?");

    private final long _durationInMilliseconds;

    public Timespan(long durationInMilliseconds)
    {
        _durationInMilliseconds = durationInMilliseconds;
    }

    public long getDurationInMilliseconds()
    {
        return _durationInMilliseconds;
    }

    public static Timespan parse(String text)
    {
        Matcher m = PATTERN.matcher(text == null ? "" : text.trim());
        if (!m.matches())
        {
            throw new IllegalArgumentException("invalid timespan: " + text);
        }
        long factor = 1;
        String unit = m.group(2);
        if ("s".equals(unit)) factor = 1000L;
        else if ("m".equals(unit)) factor = 60 * 1000L;
        else if ("h".equals(unit)) factor = 60 * 60 * 1000L;
        else if ("d".equals(unit)) factor = 24 * 60 * 60 * 1000L;
        return new Timespan(Long.parseLong(m.group(1)) * factor);
    }

    public static Timespan parseTimespan(String text)
    {
        return parse(text);
    }
}
