// Stand-in for the outside library org.xeril.util.clock: only the members this project calls.
package org.xeril.util.clock;

public class Chronos
{
    private final long _start = System.currentTimeMillis();

    /** The milliseconds since this Chronos was made. */
    public long tick()
    {
        return System.currentTimeMillis() - _start;
    }
}
