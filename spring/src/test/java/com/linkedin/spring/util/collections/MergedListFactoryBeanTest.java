/*
 * Checks the merged bean of misc/merged.spring: its lists are joined in order with duplicates
 * kept, and each getBean builds a new list.
 */
package com.linkedin.spring.util.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.linkedin.spring.util.TestContexts;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class MergedListFactoryBeanTest
{
  @Test
  public void mergesTheListsIntoANewListOnEveryCall() throws Exception
  {
    ConfigurableApplicationContext ctx = TestContexts.create("misc/merged.spring");
    Object merged = ctx.getBean("merged");
    // The second "a" shows duplicates are kept, not removed.
    assertEquals(Arrays.asList("a", "b", "a"), merged);
    assertNotSame(merged, ctx.getBean("merged"));
    ctx.close();
  }
}
