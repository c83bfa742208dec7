package com.linkedin.spring.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.spring.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xeril.util.TimeOutException;

/**
 * Runs the program as a user does: the real main in a child JVM, started in the test data folder.
 */
public class CmdLineAppRunnerTest
{
  private static final String DIR = "src/test/resources/cmdline-test";

  private final File _out = new File("target/cmdline-test.out");

  private Process start(String... args) throws Exception
  {
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dcom.linkedin.app.name=opts",
        "-Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.SimpleLog",
        "-cp", System.getProperty("java.class.path"), CmdLineAppRunner.class.getName()));
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd).directory(new File(DIR)).redirectErrorStream(true)
        .redirectOutput(_out).start();
  }

  private String out() throws Exception
  {
    return new String(Files.readAllBytes(_out.toPath()), "UTF-8");
  }

  private String run(int exitCode, String... args) throws Exception
  {
    Process p = start(args);
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(out(), exitCode, p.exitValue());
    return out();
  }

  @Test
  public void locationsSpringFileDirectoryAndSar() throws Exception
  {
    // a.spring's __main__ takes beans and properties from dir/ and c.sar (a zip of c.spring: bean
    // fromSar "C", and c.properties: s=S, code=3)
    String out = run(3, "a.spring", "dir", "c.sar");
    assertTrue(out, out.contains("RUN D+S [B, C]"));
    // a normal doRun: the context is closed, doAbort is not called
    assertTrue(out, out.contains("Closing"));
    assertFalse(out, out.contains("ABORT"));
  }

  @Test
  public void options() throws Exception
  {
    String out = run(0, "-Pp=P=1", "-Gg1.properties", "-G<com.linkedin.app.name>-g2.properties",
        "-Gnone.properties", "-Oo.properties", "-Onone", "-2c2.properties", "-2none", "opts.spring");
    // -P beats -G (value after the first '='), the later -G beats the earlier, -O, -2
    assertTrue(out, out.contains("RUN P=1|G2|O|C"));
    assertTrue(out, out.contains("none.properties not found... [skipped]"));
    // a token's value is copied as it is, "$" and "\\" included
    assertEquals("C:\\$1\\g.properties", Utils.expandTokens("<dir>\\g.properties", Collections.singletonMap("dir", "C:\\$1")));
  }

  @Test
  public void mainBeanAndExitCodes() throws Exception
  {
    assertTrue(run(0, "dir").contains("No main bean found"));
    assertTrue(run(0, "wrong.spring").contains("Using NoOpCmdLineApp"));
    assertTrue(run(1).contains("You must provide at least one spring file"));
    run(2, "nothere.spring");
  }

  @Test(timeout = 30000)
  public void serverStartsInOrderAndWaitForShutdownWaitsForDoRun() throws Exception
  {
    final CmdLineAppRunner runner =
        new CmdLineAppRunner(new String[] {"-Pblock=true", DIR + "/server.spring"});
    ServerCmdLineApp app = (ServerCmdLineApp) runner.getCmdLineApp();
    final int[] code = {-1};
    Thread t = new Thread()
    {
      public void run()
      {
        try { code[0] = runner.run(); } catch (Exception e) { throw new RuntimeException(e); }
      }
    };
    t.start();
    while (!RecStartable.EVENTS.contains("start:s2")) Thread.sleep(10);
    assertEquals(Arrays.asList("handed:s1", "start:s1", "handed:s2", "start:s2"), RecStartable.EVENTS);
    assertSame(app, RecStartable.handed);

    // s2 is still starting, so doRun doesn't end on shutdown()
    RecStartable.handed.shutdown();
    try
    {
      app.waitForShutdown(200);
      fail("no TimeOutException");
    }
    catch (TimeOutException expected)
    {
    }
    RecStartable.GATE.countDown();
    app.waitForShutdown();
    t.join();
    assertEquals(0, code[0]);
    runner.terminate();
  }

  @Test
  public void sigtermAbortsOnceAndClosesTheContext() throws Exception
  {
    Process p = start("-Pblock=false", "server.spring");
    while (!out().contains("Running...")) Thread.sleep(50);
    Thread.sleep(300);
    assertTrue("runs until stopped", p.isAlive());
    p.destroy(); // SIGTERM
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    String out = out();
    assertEquals(out, 1, out.split("ServerCmdLineApp - Aborted").length - 1);
    // closing the context shuts the ServerCmdLineApp (a Terminable) down: its doRun ends
    int closing = out.indexOf("Closing");
    assertTrue(out, out.indexOf("Aborted") < closing && closing < out.indexOf("End Running..."));
    assertTrue(out, out.contains("Shutdown complete"));
  }
}
