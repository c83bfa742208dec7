/*
 * Tests PropertiesLoader on the files under the props test folder. It loads one file into a map,
 * and several files into a DataAccessor where the first file holding a key wins. It also chains
 * several trees into one, and checks failure on a missing file or an unsupported suffix.
 */
package com.linkedin.spring.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.linkedin.spring.util.tree.TreeChain;
import com.linkedin.spring.util.tree.TreeNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.io.resource.FileResource;
import org.xeril.util.io.resource.Resource;

public class PropertiesLoaderTest
{
  /**
   * Resolves name relative to the props folder as a filesystem resource.
   */
  static Resource props(String name)
  {
    return FileResource.createFromRoot(new File(ComponentApplicationContextTest.DIR + "props")).createRelative(name);
  }

  /** Job 6: .properties, .springconfig and .cfg files, the first one holding a key winning. */
  @Test
  public void loadsPropertyFilesToMapsAccessorsAndTrees() throws Exception
  {
    Map<String, Object> map = PropertiesLoader.loadPropertiesToMap(props("b.springconfig"));
    assertEquals("springconfig", map.get("k"));

    // Order decides: c.cfg is first, so k reads "cfg" although the other two files also define it;
    // only.p exists only in a.properties and is still found.
    DataAccessor data = PropertiesLoader.loadProperties(props("c.cfg"), props("a.properties"), props("b.springconfig"));
    assertEquals("cfg", data.getData("k"));
    assertEquals("c", data.getData("cfg"));
    assertEquals("p", data.getData("only.p"));

    // The chain looks in b's tree before a's, so k is "springconfig"; the child node x answers
    // both y and z.
    TreeNode<DataAccessor> tree = TreeChain.createChain(PropertiesLoader.loadPropertiesToTree(props("b.springconfig")),
                                                        PropertiesLoader.loadPropertiesToTree(props("a.properties")));
    assertEquals("springconfig", tree.getValue().getData("k"));
    assertEquals("p", tree.getValue().getData("only.p"));
    assertEquals("xy", tree.find("x").getValue().getData("y"));
    assertEquals("xz", tree.find("x").getValue().getData("z"));
  }

  @Test
  public void missingFileAndUnknownSuffixFail() throws Exception
  {
    try
    {
      PropertiesLoader.loadProperties(props("none.properties"));
      fail();
    }
    catch (FileNotFoundException e)
    {
    }
    try
    {
      // missing.spring exists, but its suffix is none of the property formats, so the loader must
      // refuse it with a plain IOException.
      PropertiesLoader.loadProperties(FileResource.createFromRoot(new File(ComponentApplicationContextTest.DIR + "missing.spring")));
      fail();
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is an IOException, so it is caught first here to make sure the
      // suffix check, not a failed lookup, rejected the file.
      fail();
    }
    catch (IOException e)
    {
      assertEquals("invalid properties file missing.spring", e.getMessage());
    }
  }
}
