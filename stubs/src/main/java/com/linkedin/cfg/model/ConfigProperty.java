// Stand-in for the outside library com.linkedin.cfg.model: only the members this project calls.
package com.linkedin.cfg.model;

/**
 * A property read from a .cfg file.
 */
public interface ConfigProperty
{
}
