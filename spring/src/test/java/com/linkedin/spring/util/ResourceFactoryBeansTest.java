/*
 * Tests resource beans from resources/resources.spring: a chrooted folder, a file found inside
 * another folder, and a chain that looks in a before b.
 */
package com.linkedin.spring.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Scanner;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.xeril.util.io.resource.Resource;

public class ResourceFactoryBeansTest
{
  /**
   * Returns the first whitespace-separated token of the file; closing the scanner also closes the
   * stream.
   */
  private static String read(Resource resource) throws Exception
  {
    Scanner scanner = new Scanner(resource.getInputStream(), "UTF-8");
    try
    {
      return scanner.next();
    }
    finally
    {
      scanner.close();
    }
  }

  @Test
  public void resourceBeansFindTheirFiles() throws Exception
  {
    ConfigurableApplicationContext ctx = TestContexts.create("resources/resources.spring");
    Resource dirA = (Resource) ctx.getBean("dirA");
    assertEquals("a", read(dirA.createRelative("x.txt")));
    // chrooted: the directory is a root of its own
    assertEquals("/", dirA.getPath());
    // Going up with .. stays inside the root, so b's file is not reached.
    assertFalse(dirA.createRelative("../b/x.txt").exists());

    assertEquals("b", read((Resource) ctx.getBean("xInB")));

    Resource chain = (Resource) ctx.getBean("chain");
    // x.txt comes from a, the first in the chain; only-b.txt falls through to b.
    assertEquals("a", read(chain.createRelative("x.txt")));
    assertEquals("b", read(chain.createRelative("only-b.txt")));
    ctx.close();
  }
}
