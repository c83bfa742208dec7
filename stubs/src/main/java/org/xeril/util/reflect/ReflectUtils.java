// Stand-in for the outside library org.xeril.util.reflect: only the members this project calls.
package org.xeril.util.reflect;

import java.util.concurrent.Callable;

public class ReflectUtils
{
    /** Calls callable with classLoader as the thread's context class loader, then restores it. */
    public static <T> T executeWithClassLoader(ClassLoader classLoader, Callable<T> callable) throws Exception
    {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        try
        {
            return callable.call();
        }
        finally
        {
            thread.setContextClassLoader(previous);
        }
    }

    /** The class of that name, through the thread's context class loader. */
    public static Class forName(String name) throws ClassNotFoundException
    {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return Class.forName(name, true, classLoader == null ? ReflectUtils.class.getClassLoader() : classLoader);
    }
}
