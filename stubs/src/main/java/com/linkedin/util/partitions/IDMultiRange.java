// Stand-in for the outside library com.linkedin.util.partitions: only the members this project calls.
package com.linkedin.util.partitions;

import java.util.ArrayList;
import java.util.List;

/** Ranges of ids written as "1-10,20": comma-separated single ids or inclusive ranges. */
public class IDMultiRange
{
    private final List<long[]> _ranges;

    private IDMultiRange(List<long[]> ranges)
    {
        _ranges = ranges;
    }

    /** Bad text throws IllegalArgumentException (NumberFormatException for a bad number). */
    public static IDMultiRange parse(String text)
    {
        List<long[]> ranges = new ArrayList<long[]>();
        for (String part : text.split(","))
        {
            part = part.trim();
            int dash = part.indexOf('-', 1);
            long start = Long.parseLong(dash < 0 ? part : part.substring(0, dash).trim());
            long end = dash < 0 ? start : Long.parseLong(part.substring(dash + 1).trim());
            if (end < start)
            {
                throw new IllegalArgumentException("invalid range: " + part);
            }
            ranges.add(new long[] { start, end });
        }
        return new IDMultiRange(ranges);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (long[] range : _ranges)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(range[0]);
            if (range[1] != range[0])
            {
                sb.append('-').append(range[1]);
            }
        }
        return sb.toString();
    }
}
