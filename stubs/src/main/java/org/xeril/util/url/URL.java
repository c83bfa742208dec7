// Stand-in for the outside library org.xeril.util.url: only the members this project calls.
package org.xeril.util.url;

/** A URL; its toString is the URL's text. */
public interface URL
{
}
