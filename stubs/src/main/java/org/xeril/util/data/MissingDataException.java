// Stand-in for the outside library org.xeril.util.data: only the members this project calls.
package org.xeril.util.data;

/**
 * Thrown by {@link DataAccessor#getData(String)} when the name is absent. Unchecked.
 */
public class MissingDataException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public MissingDataException(String dataName)
    {
        super("missing data: " + dataName);
    }
}
