// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter
{
    private final char _separator;

    public StringSplitter(char separator)
    {
        _separator = separator;
    }

    /** The trimmed, non-empty parts of s between separators; null gives null. */
    public String[] split(String s)
    {
        if (s == null)
        {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        while (start <= s.length())
        {
            int end = s.indexOf(_separator, start);
            if (end < 0)
            {
                end = s.length();
            }
            String part = s.substring(start, end).trim();
            if (part.length() > 0)
            {
                parts.add(part);
            }
            start = end + 1;
        }
        return parts.toArray(new String[parts.size()]);
    }
}
