// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * Read access to named data. A name can be absent, or present with any value, null included.
 */
public interface DataAccessor
{
    /**
     * Returns the value stored under the name, which may be null, or {@link NullData#INSTANCE}
     * when the name is absent.
     */
    Object getRawData(String dataName);

    /**
     * Returns the value stored under the name, which may be null.
     *
     * @throws MissingDataException when the name is absent
     */
    Object getData(String dataName) throws MissingDataException;

    /**
     * Returns the value as a String (through toString()), or defaultValue when the name is absent
     * or its value is null.
     */
    String getString(String dataName, String defaultValue);
}
