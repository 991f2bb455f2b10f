package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.SifterTesterTest;
import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MentorStatsAppTest
{
  @Test
  public void answersEachMenuChoiceFromStandardInput() throws Exception
  {
    TestDatabase db = SifterTesterTest.threeGroupDatabase();
    // engine, pool coverage, sift user 1 (standard), mentor info, detailed info, predictions,
    // rebuild pool, quit; "n" answers "save to a file?" with no (print to the console).
    String input = "e\np\nn\n\ns\n1\nn\n0\nm\n1\nn\n\nd\n1\nn\n\ng\n1\nn\n\nr\n\nq\n";
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
    System.setOut(new PrintStream(out, true));
    for (int u = 1; u <= 12; u++)   // the pool as the sifter leaves it, stamped 0
      db.run("insert into user_mentor_pool values (" + u + ", 1, 0, 0)");
    try
    {
      assertEquals(0, (new MentorStatsApp()).main.run(new String[] {"-config", "mentorstats"}));
    }
    finally
    {
      System.setIn(oldIn);
      System.setOut(oldOut);
    }
    String text = out.toString().replaceAll("[ \t]+", " ");
    // Similarity is 1000 x the rating correlation with the mentor (user 2: 0.97798...).
    assertTrue(text, text.contains("Pool Size Mean Std DevThreshold\n12 1.0 0.0 1.0\n"));
    assertTrue(text, text.contains("\n4 989.0 1.0 12 12 989.0\n5 -387.0 1.0 12 12 -387.0\n"));
    assertTrue(text, text.contains("\n2 977 1.0 12 12 977\n3 984 1.0 12 12 984\n4 989 1.0 12 12 989\n"));
    assertTrue(text, text.contains("\n2 12 12 12 4.833333333333333 4.75 "));
    assertTrue(text, text.contains(" 0.9779874539979573 0.9779874539979573\n"));
    // Predictions are the mentors' mean ratings: item 2 rated 11 by users 2, 3 and 4, item 5 rated 3, 1, 2.
    assertTrue(text, text.contains("\n2 11 4.0\n") && text.contains("\n5 2 4.0\n"));
    assertEquals("0", db.rows("select count(*) from user_mentor_pool where time_stamp = 0").get(0));
  }
}
