// Stand-in for the outside library org.xeril.util: only the members this project calls.
package org.xeril.util;

public interface Mergeable
{
    /** The merge of this (which wins) and other. */
    Object merge(Object other);
}
