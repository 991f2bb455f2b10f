/*
 * Tests the console demo mains of the table and utility classes by feeding them standard input and
 * parsing what they print, and drives IntObjectTable directly. run swaps System.in and System.out,
 * runs one main, restores both streams and returns the captured text. lastPairs keeps only the
 * final listing, so assertions see the table's end state.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class TableMainsTest
{
  interface Main
  {
    void run() throws Exception;
  }

  /** Runs a main on the given standard input; the mains stop with an exception at its end. */
  static String run(String input, Main main)
  {
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    System.setOut(new PrintStream(out, true));
    try
    {
      main.run();
    }
    catch (Exception end)
    {
    }
    finally
    {
      // Restoring in finally puts the console back even when the main throws, so later tests print
      // normally.
      System.setIn(oldIn);
      System.setOut(oldOut);
    }
    return out.toString();
  }

  static String lastPairs(String text)
  {
    String last = text.substring(text.lastIndexOf("Pairs:"));
    // The last "Pairs:" must be followed by "Values:", or indexOf gives -1 and substring throws.
    return last.substring(0, last.indexOf("Values:"));
  }

  @Test
  public void tableMainsListBackEveryPairWithNegativeKeys()
  {
    // Lines alternate key and value; key 45 comes twice, so its second value 4.5 should replace
    // 2.5.
    String in = "-5\n1.5\n45\n2.5\n-45\n3.5\n45\n4.5\n";
    String pairs = lastPairs(run(in, () -> IntDoubleTable.main(new String[0])));
    assertTrue(pairs, pairs.contains("K: -5 v: 1.5") && pairs.contains("K: -45 v: 3.5") && pairs.contains("K: 45 v: 4.5"));
    assertFalse(pairs, pairs.contains("2.5"));

    pairs = lastPairs(run("-7\ntrue\n7\nfalse\n", () -> IntBoolTable.main(new String[0])));
    assertTrue(pairs, pairs.contains("K: -7 v: true") && pairs.contains("K: 7 v: false"));

    pairs = lastPairs(run("-1\nminus one\n39\nx\n", () -> UnsortedIntObjectTable.main(new String[0])));
    assertTrue(pairs, pairs.contains("K: -1 v: minus one") && pairs.contains("K: 39 v: x"));
  }

  @Test
  public void utilitiesMainSortsItsNumbers()
  {
    String text = run("", () -> Utilities.main(new String[0]));
    // Adding 7 skips the "Sorted:" label itself, leaving the space-separated numbers.
    String[] sorted = text.substring(text.indexOf("Sorted:") + 7).trim().split(" ");
    int[] values = new int[sorted.length];
    for (int i = 0; i < sorted.length; i++)
      values[i] = Integer.parseInt(sorted[i]);
    int[] expected = values.clone();
    Arrays.sort(expected);
    assertEquals(10, values.length);
    assertTrue(Arrays.equals(expected, values));
  }

  @Test
  public void intObjectTableKeepsNegativeKeysAndClearsItsCount()
  {
    IntObjectTable table = new IntObjectTable(4);
    for (int key = -6; key <= 6; key++)
      assertEquals(null, table.put(key, "v" + key));
    assertEquals("v-6", table.put(-6, "again"));
    // Keys -6 through 6 give 13 entries; putting -6 again returns the old value and adds none.
    assertEquals(13, table.size());
    assertEquals("again", table.get(-6));
    assertEquals("v-3", table.remove(-3));
    assertFalse(table.containsKey(-3));
    int keys = 0;
    for (IntIterator it = table.keys(); it.hasNext(); it.next())
      keys++;
    // The iterator is advanced in the loop header; 13 keys minus the removed -3 leave 12.
    assertEquals(12, keys);
    table.clear();
    assertEquals(0, table.size());
    assertEquals(null, table.get(5));
  }
}
