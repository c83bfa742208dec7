/*
 * Helpers that resolve paths against the beans-test folder on the classpath and build a root
 * component context named "test" from them, with no external configuration.
 */
package com.linkedin.spring.util;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.spring.core.ComponentApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.xeril.util.io.resource.ResourceManagerImpl;

/** Builds a root component context from files under the test data folder beans-test. */
public class TestContexts
{
  public static File file(String path) throws Exception
  {
    // The folder must exist on disk, since the classpath URL is turned into a File.
    return new File(new File(TestContexts.class.getResource("/beans-test").toURI()), path);
  }

  public static ComponentApplicationContext create(String... paths) throws Exception
  {
    // Paths are resolved in order, and the context receives them in the same order.
    String[] locations = new String[paths.length];
    for (int i = 0; i < paths.length; i++)
    {
      locations[i] = file(paths[i]).getPath();
    }
    return ComponentApplicationContext.create(Collections.singletonMap("com.linkedin.app.name", "test"),
                                              ResourceManagerImpl.createFromFilesystem(),
                                              new ArrayList<ConfigurationData>(), locations);
  }
}
