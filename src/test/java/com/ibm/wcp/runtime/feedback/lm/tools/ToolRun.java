package com.ibm.wcp.runtime.feedback.lm.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts a batch tool in-process and waits for the line its lock callback prints when done: the
 * tools return from main.run at once and work on the lock's alarm thread.
 */
public final class ToolRun
{
  public static String until(String marker, int times, Runnable start) throws Exception
  {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      start.run();
      long end = System.currentTimeMillis() + 30000;
      while (count(out.toString(), marker) < times && System.currentTimeMillis() < end)
        Thread.sleep(50);
    }
    finally
    {
      System.setOut(old);
    }
    String text = out.toString();
    if (count(text, marker) < times)
      throw new AssertionError("no '" + marker + "' in:\n" + text);
    return text;
  }

  static int count(String text, String marker)
  {
    int n = 0;
    for (int i = text.indexOf(marker); i >= 0; i = text.indexOf(marker, i + 1))
      n++;
    return n;
  }
}
