/*
 * Carries a list of maps keyed and valued by Object; the list starts empty and immutable until
 * setInstances stores the caller's list as given.
 */
package com.linkedin.spring.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ComponentsDescriptor
{
  private List<Map<Object,Object>> _instances = Collections.emptyList();

  public List<Map<Object, Object>> getInstances()
  {
    return _instances;
  }

  public void setInstances(List<Map<Object, Object>> instances)
  {
    _instances = instances;
  }
}
