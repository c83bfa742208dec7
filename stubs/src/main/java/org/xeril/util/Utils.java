// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class Utils
{
    public static String shortIdentityString(Object o)
    {
        return o == null ? "null" : o.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(o));
    }

    public static String identityString(Object o)
    {
        return o == null ? "null" : o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
    }

    public static boolean isEqual(Object o1, Object o2)
    {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /** Null-safe: null sorts first. */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable> int compare(T o1, T o2)
    {
        if (o1 == null)
        {
            return o2 == null ? 0 : -1;
        }
        return o2 == null ? 1 : o1.compareTo(o2);
    }

    /** A copy of array one longer, with an empty slot at index. */
    public static Object[] expandArray(Object[] array, int index)
    {
        Object[] res = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, res, 0, index);
        System.arraycopy(array, index, res, index + 1, array.length - index);
        return res;
    }

    public static boolean isEmptyString(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /** Waits on the condition (its lock held) until signalled or endTime (ms) is past. */
    public static void await(Condition condition, long endTime) throws InterruptedException, TimeOutException
    {
        long wait = endTime - System.currentTimeMillis();
        if (wait <= 0 || !condition.await(wait, TimeUnit.MILLISECONDS))
        {
            throw new TimeOutException("timed out");
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
