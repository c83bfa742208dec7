/*
 * Builds a context from misc/plain.spring and checks that getBean("settable") returns the String
 * "hello", then closes the context.
 */
package com.linkedin.spring.core;

import static org.junit.Assert.assertEquals;

import com.linkedin.spring.util.TestContexts;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class SettableAndAliasBeansTest
{
  @Test
  public void settableBeanIsItsObject() throws Exception
  {
    ConfigurableApplicationContext ctx = TestContexts.create("misc/plain.spring");
    assertEquals("hello", ctx.getBean("settable"));
    ctx.close();
  }
}
