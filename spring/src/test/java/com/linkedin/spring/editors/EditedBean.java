/*
 * Target bean for the editor tests. It has one public field per type the component editors build
 * from text: URL, URLBuilder, Timespan, MemorySize, Resource and IDMultiRange. Each field is
 * filled through its JavaBean setter and read back directly by the tests.
 */
package com.linkedin.spring.editors;

import com.linkedin.util.partitions.IDMultiRange;

import org.xeril.util.MemorySize;
import org.xeril.util.clock.Timespan;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.url.URL;
import org.xeril.util.url.URLBuilder;

/** A bean with one property of each type the component editors convert. */
public class EditedBean
{
  public URL url;
  public URLBuilder urlBuilder;
  public Timespan timespan;
  public MemorySize memorySize;
  public Resource resource;
  public IDMultiRange idMultiRange;

  public void setUrl(URL url) { this.url = url; }
  public void setUrlBuilder(URLBuilder urlBuilder) { this.urlBuilder = urlBuilder; }
  public void setTimespan(Timespan timespan) { this.timespan = timespan; }
  public void setMemorySize(MemorySize memorySize) { this.memorySize = memorySize; }
  public void setResource(Resource resource) { this.resource = resource; }
  public void setIdMultiRange(IDMultiRange idMultiRange) { this.idMultiRange = idMultiRange; }
}
