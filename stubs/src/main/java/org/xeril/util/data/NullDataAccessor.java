// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * A data accessor that holds nothing: every name is absent.
 */
public final class NullDataAccessor extends AbstractDataAccessor
{
    public static final NullDataAccessor INSTANCE = new NullDataAccessor();

    private NullDataAccessor()
    {
    }

    @Override
    public Object getRawData(String dataName)
    {
        return NullData.INSTANCE;
    }
}
