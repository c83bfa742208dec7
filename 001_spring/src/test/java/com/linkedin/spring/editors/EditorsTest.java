package com.linkedin.spring.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.spring.core.ComponentApplicationContext;
import com.linkedin.spring.util.TestContexts;

import java.io.File;
import java.net.URISyntaxException;

import org.junit.Test;

public class EditorsTest
{
  @Test
  public void editorsConvertTextInComponentsAndSpringconfigFiles() throws Exception
  {
    ComponentApplicationContext ctx = TestContexts.create("editors/editors.spring", "editors/editors.springconfig");
    EditedBean bean = (EditedBean) ctx.getBean("target");
    assertEquals("http://localhost/a?b=c", bean.url.toString());
    assertEquals("http://localhost/d", bean.urlBuilder.toString());
    assertEquals(2000, bean.timespan.getDurationInMilliseconds());
    assertEquals(64 * 1024, bean.memorySize.getSizeInBytes());
    assertEquals("1-10,20", bean.idMultiRange.toString());
    File dataFile = TestContexts.file("editors/data/hello.txt");
    assertEquals(dataFile.getCanonicalFile(), bean.resource.getFile().getCanonicalFile());
    assertEquals("/", bean.resource.getPath());

    EditedBean fromConfig = (EditedBean) ctx.getComponent().getLocalProperties().get("edited");
    assertEquals(3000, fromConfig.timespan.getDurationInMilliseconds());
    assertEquals(dataFile.getCanonicalFile(), fromConfig.resource.getFile().getCanonicalFile());
    ctx.close();
  }

  @Test
  public void badTextFailsWithIllegalArgumentException()
  {
    try
    {
      new URLEditor().setAsText("http://local host/");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertTrue(e.getCause() instanceof URISyntaxException);
    }
  }
}
