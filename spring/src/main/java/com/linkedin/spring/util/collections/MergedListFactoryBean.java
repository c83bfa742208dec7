/*
 * Concatenates several lists into one new list each time the bean is requested. Config supplies
 * the required list of lists, and getObject copies every element of each inner list, in order,
 * into a fresh ArrayList.
 */
package com.linkedin.spring.util.collections;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.FactoryBean;
import org.xeril.util.config.ConfigHelper;

public class MergedListFactoryBean implements FactoryBean
{
  private final List<List> _listsToMerge;

  public MergedListFactoryBean(MergedListFactoryBean.Config config)
  {
    this(config.getListsToMerge());
  }

  public MergedListFactoryBean(List<List> listsToMerge)
  {
    _listsToMerge = listsToMerge;
  }

  public Object getObject() throws Exception
  {
    List list = new ArrayList();
    // Order and duplicates are kept: lists [a, b] and [b] give [a, b, b], and an empty outer list
    // gives an empty result.
    for(List listToMerge : _listsToMerge)
    {
      list.addAll(listToMerge);
    }
    return list;
  }

  public Class getObjectType()
  {
    return List.class;
  }

  /**
   * Not a singleton, so each lookup gets its own copy, and changes to one result do not reach
   * another.
   */
  public boolean isSingleton()
  {
    return false;
  }

  public static class Config
  {
    private List<List> _listsToMerge;

    public Config() {}

    public List getListsToMerge()
    {
      return ConfigHelper.getRequired(_listsToMerge);
    }

    public void setListsToMerge(List<List> listsToMerge)
    {
      _listsToMerge = listsToMerge;
    }
  }
}
