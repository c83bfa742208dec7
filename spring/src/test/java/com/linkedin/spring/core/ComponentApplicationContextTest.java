/*
 * Integration tests that build component contexts from the files under DIR. They check placeholder
 * resolution, masking in the wiring audit log, child and nested components, exports, per-instance
 * components, aliases and config classes, and termination order. Most tests go through create(),
 * which fixes the application name to "app" and uses a filesystem resource manager. The audit
 * tests capture log messages through auditLog() before building the context, and termination order
 * is read back from TestBean.EVENTS.
 */
package com.linkedin.spring.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MapDataAccessor;
import org.xeril.util.io.resource.ResourceManagerImpl;

public class ComponentApplicationContextTest
{
  static final String DIR = "src/test/resources/components-test/";

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Builds a root context named "app" from the given locations. config supplies external values;
   * injected, when not null, is a tree of values that in the first test wins over the component's
   * own property of the same key. The two null arguments are passed through as they are.
   */
  static ComponentApplicationContext create(List<ConfigurationData> config, TreeNode<DataAccessor> injected,
                                            String... locations) throws Exception
  {
    return ComponentApplicationContext.create(Collections.singletonMap("com.linkedin.app.name", "app"),
                                              ResourceManagerImpl.createFromFilesystem(), config,
                                              injected, null, null, locations);
  }

  /**
   * One external configuration source named "ext" holding a single key and its value.
   */
  static List<ConfigurationData> config(String key, Object value)
  {
    return Collections.singletonList(new ConfigurationData("ext", Collections.singletonMap(key, value)));
  }

  /** Job 1: a root component from a .spring file (with its property files), a directory and a .sar. */
  @Test
  public void rootComponentResolvesPlaceholdersThroughItsPropertyChain() throws Exception
  {
    // Packs the top-level files of the root folder into a flat .sar archive so the same component
    // can also be loaded from an archive.
    File sar = _tmp.newFile("root.sar");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sar));
    for (File f : new File(DIR + "root").listFiles())
    {
      zip.putNextEntry(new ZipEntry(f.getName()));
      zip.write(Files.readAllBytes(f.toPath()));
    }
    zip.close();

    // The key "app#a" is turned into a tree with '#' as the path separator.
    TreeNode<DataAccessor> injected =
        TreeUtils.mapToDataAccessorTree(Collections.singletonMap("app#a", "injected"), '#');
    // Three ways to name the same component: its .spring file with its property files listed
    // explicitly, its folder, and the archive; all must yield the same bean.
    String[][] locations = { {DIR + "root/main.spring", DIR + "root/main.properties", DIR + "root/extra.springconfig"},
                             {DIR + "root"},
                             {sar.getPath()} };
    for (String[] location : locations)
    {
      ComponentApplicationContext ctx = create(config("b", "external"), injected, location);
      TestBean main = (TestBean) ctx.getBean("__main__");
      // The first part comes from the injected tree and the second from the external config; the
      // rest come from the component's own files and the application name. The location is the
      // assertion message, so a failing form is named.
      assertEquals(Arrays.toString(location), "injected|external|localC|app|root|springconfig", main.value);
      assertTrue(Arrays.toString(location), main.resource.exists());
      ctx.close();
    }
    // Built through ComponentFactory with no injected tree, so the first part falls back to the
    // local value: "localA" where the contexts above gave "injected".
    Component component = new ComponentFactory(Collections.singletonMap("com.linkedin.app.name", "app"),
                                               ResourceManagerImpl.createFromFilesystem(), config("b", "external"),
                                               DIR + "root").createComponent();
    assertEquals("localA|external|localC|app|root|springconfig", ((TestBean) component.getComponentInstance()).value);
    component.destroy();
  }

  /** Starts recording what LoggingAuditor logs. */
  static List<String> auditLog()
  {
    final List<String> lines = new ArrayList<String>();
    // Each record's raw message is kept through getMessage, without parameters filled in, in the
    // order the logger publishes them.
    Logger.getLogger("com.linkedin.spring.core.audit.ConfigurationWiringAuditor").addHandler(new Handler() {
      public void publish(LogRecord record) { lines.add(record.getMessage()); }
      public void flush() {}
      public void close() {}
    });
    return lines;
  }

  @Test
  public void missingPlaceholderFailsAndMaskedSecretsAreHidden() throws Exception
  {
    // Two sources share db.password and db.url, so the audit reports first masking second; both
    // hold secrets that must never reach the log.
    List<String> audit = auditLog();
    Map<String, Object> first = new HashMap<String, Object>();
    first.put("db.password", "pw1");
    first.put("db.url", "user=a;password=p!pw;x");
    first.put("db.none", null);
    Map<String, Object> second = new HashMap<String, Object>();
    second.put("db.password", "pw2");
    second.put("db.url", null);
    List<ConfigurationData> config = Arrays.asList(new ConfigurationData("first", first), new ConfigurationData("second", second));
    // with debug output, a null value is still a found value
    Logger debugged = Logger.getLogger(ComponentDataAccessor.MODULE);
    // Raised only for this build; the finally block resets the level to null so the logger
    // inherits its parent's level again.
    debugged.setLevel(Level.FINE);
    try
    {
      // missing.spring refers to ${nope}, which no source defines, so building must throw; the
      // message names the key and the raw text x${nope}.
      create(config, null, DIR + "missing.spring");
      fail();
    }
    catch (Exception e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("Could not resolve property 'nope'. Original property=x${nope}"));
    }
    finally
    {
      debugged.setLevel(null);
    }
    assertTrue(audit.toString(), audit.contains("Masking: :db.password=********** [first] masks =********** [multi-source]"));
    // Only the password part of a connection string is hidden: "user=a;password=p!pw;x" is logged
    // as "user=a;password=********;x".
    assertTrue(audit.toString(), audit.contains("Masking: :db.url=user=a;password=********;x [first] masks =:db.url=null [second] [multi-source]"));
    // No "pw" anywhere covers pw1, pw2 and the pw inside p!pw.
    assertFalse(audit.toString(), audit.toString().contains("pw"));
  }

  @Test
  public void placeholdersWithALongSuffixAndAfterAFailedLookup()
  {
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("k", "v");
    data.put("list", Arrays.asList("${k}}"));
    // With the two-character suffix "}}" the whole suffix must be skipped, so "a${k}}b" becomes
    // "a" + "v" + "b".
    PlaceholderResolverImpl resolver = new PlaceholderResolverImpl(new MapDataAccessor(data), "${", "}}");
    assertEquals("avb", resolver.resolveProperty("a${k}}b"));
    // A placeholder whose value is a list returns that same list object, and the placeholder
    // inside its element is resolved in place, so "${k}}" becomes "v".
    assertSame(data.get("list"), resolver.resolveProperty("${list}}"));
    assertEquals(Arrays.asList("v"), data.get("list"));
    // Run twice to show that a failed lookup leaves the resolver usable and failing the same way
    // the second time.
    for (int i = 0; i < 2; i++)
    {
      try
      {
        resolver.resolveProperty("${nope}}");
        fail();
      }
      catch (BeanDefinitionStoreException e)
      {
        assertTrue(e.getMessage(), e.getMessage().startsWith("Could not resolve property 'nope'"));
      }
    }
  }

  /** Job 2: a child component with wired beans and properties, an import and its exports. */
  @Test
  public void childComponentSeesWiredValuesAndExportsOnlyItsBeans() throws Exception
  {
    List<String> audit = auditLog();
    // kid.secret reaches the child component through the legacy hierarchical key syntax, as the
    // audit line below shows.
    ComponentApplicationContext ctx = create(config("kid.secret", "s3cr3t"), null, DIR + "app");
    // The root's __main__ bean carries the child's main bean as its value.
    TestBean kidMain = (TestBean) ((TestBean) ctx.getBean("__main__")).value;
    assertEquals("hello s3cr3t", kidMain.value);
    // The child's wire to shared gives the very bean the root context holds.
    assertSame(ctx.getBean("shared"), kidMain.other);
    assertTrue(audit.toString(), audit.contains("Legacy: :kid.secret=********** [ext] ('Using legacy hierachical syntax')"));
    assertFalse(audit.toString(), audit.toString().contains("s3cr3t"));

    // The & prefix returns the factory bean for kid rather than the object it produces.
    ComponentFactoryBean kid = (ComponentFactoryBean) ctx.getBean("&kid");
    assertSame(kid.getBean("exported"), ctx.getBean("fromKid"));
    // kidMain is private to the child: its factory neither reports it nor serves it, while
    // exported beans stay reachable.
    assertFalse(kid.containsBean("kidMain"));
    try
    {
      kid.getBean("kidMain");
      fail();
    }
    catch (NoSuchBeanDefinitionException e)
    {
    }
    ctx.close();
  }

  /** Job 3: one child component per instance descriptor, with the common wires. */
  @Test
  public void componentsListBuildsOneComponentPerInstance() throws Exception
  {
    ComponentApplicationContext ctx = create(config("kid.secret", ""), null, DIR + "app");
    // The list holds one bean per instance, in descriptor order, and both carry the common part
    // wired to every instance.
    List<?> items = (List<?>) ctx.getBean("items");
    assertEquals(2, items.size());
    assertEquals("one-common", ((TestBean) items.get(0)).value);
    assertEquals("two-common", ((TestBean) items.get(1)).value);
    ctx.close();
  }

  /** Job 4: dynAlias, config classes (nested, named, decorator) and global beans. */
  @Test
  public void aliasesConfigsAndGlobalBeans() throws Exception
  {
    ComponentApplicationContext ctx = create(config("kid.secret", ""), null, DIR + "app");
    TestBean configured = (TestBean) ctx.getBean("configured");
    // The alias resolves to the same singleton, not a second instance.
    assertSame(configured, ctx.getBean("alias"));
    assertEquals("nested", configured.config.value);
    // The config class fills only config.value; the bean's own value stays null.
    assertNull(configured.value);
    assertEquals("named", ((TestBean) ctx.getBean("named")).config.value);
    assertEquals("decorator", ((TestBean) ctx.getBean("decorated")).config.value);

    // getPrivateBean reaches beans a component does not export: first the grand component's
    // factory inside kid, then its main bean.
    ComponentFactoryBean grand = (ComponentFactoryBean) ((ComponentFactoryBean) ctx.getBean("&kid")).getPrivateBean("&grand");
    TestBean g = (TestBean) grand.getPrivateBean("__main__");
    assertEquals("grand-kid", g.value);
    // Two levels down, the grandchild still gets the root's shared bean.
    assertSame(ctx.getBean("shared"), g.other);
    ctx.close();
  }

  /** Job 5: terminable beans are shut down and destroyed, last registered first, on close. */
  @Test
  public void closingTheRootContextTerminatesBeansInReverseOrder() throws Exception
  {
    ComponentApplicationContext ctx = create(null, null, DIR + "term/main.spring");
    // Cleared after the build so only events from close are compared; EVENTS is static and shared
    // by every TestBean.
    TestBean.EVENTS.clear();
    ctx.close();
    // Reverse registration order, and for each bean shutdown before destroy.
    assertEquals(Arrays.asList("shutdown second", "destroy second", "shutdown first", "destroy first"), TestBean.EVENTS);
  }
}
