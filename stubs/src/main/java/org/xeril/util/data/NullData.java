// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * Marker returned by {@link DataAccessor#getRawData(String)} for an absent name, so that a null
 * value can still be told apart from no value. Compare with ==.
 */
public final class NullData
{
    public static final NullData INSTANCE = new NullData();

    private NullData()
    {
    }
}
