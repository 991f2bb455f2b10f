/*
 * Drives LpsConfig in-process on one shared database, feeding scripted standard input and
 * capturing its output. One test covers the command-line options load, addStr, dump and verify,
 * plus the error for a missing argument. The other test walks the interactive menu through add,
 * modify, show, write and delete.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class LpsConfigTest
{
  static TestDatabase db;

  @BeforeClass
  public static void create() throws Exception
  {
    db = TestDatabase.create();
  }

  /** Runs LpsConfig on the given standard input; returns its standard output and error. */
  static String run(String input, String... args)
  {
    // The original streams are saved so that the finally block can put them back even if LpsConfig
    // throws.
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out, oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    System.setOut(new PrintStream(out, true));
    // Errors go into the same buffer as normal output, so messages stay in order and tests can
    // check them in one string.
    System.setErr(System.out);
    try
    {
      new LpsConfig().main.run(args);
    }
    finally
    {
      System.setIn(oldIn);
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return out.toString();
  }

  @Test
  public void loadAddDumpVerify() throws Exception
  {
    // the shipped rows were loaded by -load in TestDatabase.create
    assertEquals(Arrays.asList("iaa"), db.rows("select value from lps_cfg where name = 'db.applic.item_affinity.source'"));
    // Test.One is written in mixed case; the query below finds it as test.one.
    Files.write(db.file("more.properties").toPath(), Arrays.asList("Test.One=1", "test.two=2"));
    assertTrue(run("", "-load", db.file("more.properties").getPath()).contains("SUCCESS"));
    // This replaces the value 2 loaded from the file with 22.
    run("", "-addStr", "test.two=22");
    run("", "-addStr", "test.three=3");
    assertEquals(Arrays.asList("test.one|1", "test.three|3", "test.two|22"),
        db.rows("select name, value from lps_cfg where name like 'test.%' order by name"));
    // Only keys starting with test.t are listed, sorted by name, and they end the output.
    String some = run("", "-dump", "test.t");
    assertTrue(some, some.endsWith("test.three=3\ntest.two=22\n") && !some.contains("test.one"));
    String all = run("", "-dump");
    // The full dump also holds the shipped rows that create loaded.
    assertTrue(all, all.contains("test.one=1\n") && all.contains("engpreference.type=preference_engine_type\n"));
    assertTrue(run("", "-verify").contains("SUCCESS"));
    // Without a value after -addStr, LpsConfig prints the error along with a hint to run help.
    String missing = run("", "-addStr");
    assertTrue(missing, missing.contains("Missing string after -addStr") && missing.contains("lpsConfig -help"));
  }

  @Test
  public void interactiveMenu() throws Exception
  {
    // add a key with a description, change it, show and edit through the list (filter engactivity
    // shows engactivity.type as type), write matching keys to a file, delete the key, quit
    String file = db.file("menu.out").getPath();
    // The menu reads one answer per line, so an added or missing line shifts every later answer;
    // empty lines accept a prompt.
    String out = run("a\nmenu.key\ny\nfirst\nits text\n\n"
        + "m\nmenu.key\nsecond\n\n"
        + "s\ntype\n0\nclickstream_engine_type\nr\n"
        + "w\n" + file + "\nmenu.\n"
        + "q\n", "-filter", "engactivity");
    assertTrue(out, out.contains("[0] type              clickstream_engine_type"));
    // Only keys with the prefix menu. go to the file, with the value as it was changed to second.
    assertEquals(Arrays.asList("menu.key=second"), Files.readAllLines(db.file("menu.out").toPath()));
    // Changing the value leaves the description given when the key was added in place.
    assertEquals(Arrays.asList("second|its text"), db.rows("select value, description from lps_cfg where name = 'menu.key'"));
    // A separate run on the same database shows the key was stored, not just held in memory.
    run("d\nmenu.key\nq\n");
    assertEquals(0, db.rows("select * from lps_cfg where name = 'menu.key'").size());
  }
}
