// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * A data accessor over the JVM system properties, read at each lookup (not copied).
 */
public class SystemPropertiesDataAccessor extends AbstractDataAccessor
{
    @Override
    public Object getRawData(String dataName)
    {
        String value = System.getProperty(dataName);
        if (value == null)
        {
            return NullData.INSTANCE;
        }
        return value;
    }
}
