// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * A data accessor that passes every call on to the accessor it wraps.
 */
public class DataAccessorWrapper implements DataAccessor
{
    private final DataAccessor _dataAccessor;

    public DataAccessorWrapper(DataAccessor dataAccessor)
    {
        _dataAccessor = dataAccessor;
    }

    public Object getRawData(String dataName)
    {
        return _dataAccessor.getRawData(dataName);
    }

    public Object getData(String dataName) throws MissingDataException
    {
        return _dataAccessor.getData(dataName);
    }

    public String getString(String dataName, String defaultValue)
    {
        return _dataAccessor.getString(dataName, defaultValue);
    }
}
