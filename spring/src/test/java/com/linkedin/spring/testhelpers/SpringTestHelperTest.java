/*
 * Tests SpringTestHelper with components_path pointing at the app component. It builds the context
 * for "app" and adds the properties and beans returned by this class's static methods. It then
 * resolves a '#' separated path to a bean two components down.
 */
package com.linkedin.spring.testhelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.linkedin.spring.core.TestBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SpringTestHelperTest
{
  static final Object EXTRA = new Object();

  /**
   * Properties the test expects in the context: inj ends up as the value of the grandchild's other
   * bean, and kid#secret gives the child component its secret.
   */
  public static Map<String, String> getInjectedProperties()
  {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("inj", "fromTest");
    properties.put("kid#secret", "s");
    return properties;
  }

  public static Map<String, Object> getInjectedBeans()
  {
    // Expected back from the helper, as the same object, under the name extra.
    return Collections.singletonMap("extra", EXTRA);
  }

  /** Job 7: the test's context, its injected properties and beans, a bean inside nested components. */
  @Test
  public void buildsTheTestContextAndReachesNestedBeans()
  {
    // Cleared in the finally block so later tests in the same JVM don't see it.
    System.setProperty("components_path", "src/test/resources/components-test/app");
    try
    {
      SpringTestHelper helper = new SpringTestHelper("app", SpringTestHelperTest.class);
      // kid, then grand, then bean g.
      TestBean g = helper.getBean(TestBean.class, "kid#grand#g");
      assertEquals("grand-kid", g.value);
      assertEquals("fromTest", ((TestBean) g.other).value);
      assertSame(EXTRA, helper.getBean(Object.class, "extra"));
    }
    finally
    {
      System.clearProperty("components_path");
    }
  }
}
