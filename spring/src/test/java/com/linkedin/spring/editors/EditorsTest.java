/*
 * Tests the component property editors three ways. It converts text in a .spring file and in a
 * .springconfig file loaded with it. It converts Timespans concurrently through editors from one
 * shared registrar. It checks failure on malformed text.
 */
package com.linkedin.spring.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.spring.core.ComponentApplicationContext;
import com.linkedin.spring.core.ComponentPropertyEditorRegistrar;
import com.linkedin.spring.util.TestContexts;

import java.io.File;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.beans.SimpleTypeConverter;
import org.xeril.util.clock.Timespan;

public class EditorsTest
{
  @Test
  public void editorsConvertTextInComponentsAndSpringconfigFiles() throws Exception
  {
    // The .springconfig file is loaded as the component's local properties, read back further
    // down.
    ComponentApplicationContext ctx = TestContexts.create("editors/editors.spring", "editors/editors.springconfig");
    EditedBean bean = (EditedBean) ctx.getBean("target");
    assertEquals("http://localhost/a?b=c", bean.url.toString());
    assertEquals("http://localhost/d", bean.urlBuilder.toString());
    assertEquals(2000, bean.timespan.getDurationInMilliseconds());
    // 64 KiB, so 65536 bytes.
    assertEquals(64 * 1024, bean.memorySize.getSizeInBytes());
    assertEquals("1-10,20", bean.idMultiRange.toString());
    File dataFile = TestContexts.file("editors/data/hello.txt");
    // Canonical files are compared because the resource may name the file through a different path
    // form.
    assertEquals(dataFile.getCanonicalFile(), bean.resource.getFile().getCanonicalFile());
    assertEquals("/", bean.resource.getPath());

    // Values in the .springconfig file are converted too: the entry edited is already an
    // EditedBean, here with a 3000 ms Timespan.
    EditedBean fromConfig = (EditedBean) ctx.getComponent().getLocalProperties().get("edited");
    assertEquals(3000, fromConfig.timespan.getDurationInMilliseconds());
    assertEquals(dataFile.getCanonicalFile(), fromConfig.resource.getFile().getCanonicalFile());
    ctx.close();
  }

  /** Spring fills a registry for each bean from the one registrar, so beans built on several threads share its editors. */
  @Test
  public void sharedEditorsConvertOnSeveralThreads() throws Exception
  {
    final ComponentPropertyEditorRegistrar registrar = new ComponentPropertyEditorRegistrar(null);
    final AtomicInteger wrong = new AtomicInteger();
    Thread[] threads = new Thread[4];
    for (int t = 0; t < threads.length; t++)
    {
      // Each thread converts its own duration, "1s" to "4s", so editor state leaking between
      // threads shows up as a wrong millisecond count.
      final int seconds = t + 1;
      threads[t] = new Thread()
      {
        public void run()
        {
          // A converter per thread, but its editors come from the one registrar, as Spring does
          // per bean.
          SimpleTypeConverter converter = new SimpleTypeConverter();
          registrar.registerCustomEditors(converter);
          // Many iterations give thread interleavings a chance; a mismatch is counted rather than
          // thrown, so the other threads keep running.
          for (int i = 0; i < 300000; i++)
          {
            if (converter.convertIfNecessary(seconds + "s", Timespan.class).getDurationInMilliseconds() != seconds * 1000)
            {
              wrong.incrementAndGet();
            }
          }
        }
      };
      threads[t].start();
    }
    for (Thread thread : threads)
    {
      thread.join();
    }
    assertEquals(0, wrong.get());
  }

  @Test
  public void badTextFailsWithIllegalArgumentException()
  {
    try
    {
      // The space in the host makes the URI invalid; the editor wraps the URISyntaxException as
      // the cause of an IllegalArgumentException.
      new URLEditor().setAsText("http://local host/");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertTrue(e.getCause() instanceof URISyntaxException);
    }
  }
}
