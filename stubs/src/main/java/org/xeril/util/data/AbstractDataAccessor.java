// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * Base class for data accessors: a subclass implements {@link #getRawData(String)} and the other
 * methods are derived from it.
 */
public abstract class AbstractDataAccessor implements DataAccessor
{
    public abstract Object getRawData(String dataName);

    public Object getData(String dataName) throws MissingDataException
    {
        Object value = getRawData(dataName);
        if (value == NullData.INSTANCE)
        {
            throw new MissingDataException(dataName);
        }
        return value;
    }

    public String getString(String dataName, String defaultValue)
    {
        Object value = getRawData(dataName);
        if (value == NullData.INSTANCE || value == null)
        {
            return defaultValue;
        }
        return value.toString();
    }
}
