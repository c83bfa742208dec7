package com.linkedin.spring.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.spring.util.tree.TreeNode;
import com.linkedin.spring.util.tree.TreeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.io.resource.ResourceManagerImpl;

public class ComponentApplicationContextTest
{
  static final String DIR = "src/test/resources/components-test/";

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  static ComponentApplicationContext create(List<ConfigurationData> config, TreeNode<DataAccessor> injected,
                                            String... locations) throws Exception
  {
    return ComponentApplicationContext.create(Collections.singletonMap("com.linkedin.app.name", "app"),
                                              ResourceManagerImpl.createFromFilesystem(), config,
                                              injected, null, null, locations);
  }

  static List<ConfigurationData> config(String key, Object value)
  {
    return Collections.singletonList(new ConfigurationData("ext", Collections.singletonMap(key, value)));
  }

  /** Job 1: a root component from a .spring file (with its property files), a directory and a .sar. */
  @Test
  public void rootComponentResolvesPlaceholdersThroughItsPropertyChain() throws Exception
  {
    File sar = _tmp.newFile("root.sar");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sar));
    for (File f : new File(DIR + "root").listFiles())
    {
      zip.putNextEntry(new ZipEntry(f.getName()));
      zip.write(Files.readAllBytes(f.toPath()));
    }
    zip.close();

    TreeNode<DataAccessor> injected =
        TreeUtils.mapToDataAccessorTree(Collections.singletonMap("app#a", "injected"), '#');
    String[][] locations = { {DIR + "root/main.spring", DIR + "root/main.properties", DIR + "root/extra.springconfig"},
                             {DIR + "root"},
                             {sar.getPath()} };
    for (String[] location : locations)
    {
      ComponentApplicationContext ctx = create(config("b", "external"), injected, location);
      TestBean main = (TestBean) ctx.getBean("__main__");
      assertEquals(Arrays.toString(location), "injected|external|localC|app|root|springconfig", main.value);
      assertTrue(Arrays.toString(location), main.resource.exists());
      ctx.close();
    }
  }
}
