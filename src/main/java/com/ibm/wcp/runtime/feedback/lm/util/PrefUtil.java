package com.ibm.wcp.runtime.feedback.lm.util;

import java.security.SecureRandom;
import java.util.Random;

public class PrefUtil {

   private static final String COPYRIGHT = //
   "Licensed Materials - Property of IBM, " + //
         "5724-E76 and 5724-E77, " + //
         "(C) Copyright IBM Corp. 2001, 2004" + //
         " - All Rights reserved. " + //
         "US Government Users Restricted Rights - Use, duplication or " + //
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * String utility function. Takes String p_message and substitutes the first
    * occurrence of String p_pat with p_subst. p_message is returned unchanged if
    * p_pat is not found. p_message cannot be null.
    */
   public static String str_subst(String p_message, String p_pat, String p_subst)
   {
      // Replaces only the first match. For ("a-b-c", "-", "+") the result is "a+b-c".
      int idx = p_message.indexOf(p_pat);
      if (idx == -1)
         return p_message;
      return (p_message.substring(0, idx) + p_subst + p_message.substring(idx + p_pat.length(), p_message
            .length()));
   }

   // substitutes all occurrences, not just the first, of p_pat in p_message with
   // p_subst
   // stops when p_pat is not found in p_message. text inserted from p_subst is
   // not
   // scanned again. p_message cannot be null.
   public static String str_subst_all(String p_message, String p_pat, String p_subst)
   {
      // Each pass scans from just after the last substitution. An empty p_pat with an empty
      // p_subst is found at the same place every pass, so the loop never ends.
      int from = 0;
      int idx;
      while ((idx = p_message.indexOf(p_pat, from)) != -1)
      {
         p_message = p_message.substring(0, idx) + p_subst + p_message.substring(idx + p_pat.length());
         from = idx + p_subst.length();
      }
      return p_message;
   }

   public static String str_comma_cat(String s1, String s2)
   {
      return (s1 + ", " + s2);
   }

   /**
    * Returns length characters drawn from A-Z, a-z and 1-9. The digit 0 is never produced.
    */
   public static String createRandomString(int length)
   {
      char token[] = new char[length];
      Random r = new SecureRandom();
      int i = 0;
      while (i < length)
      {
         // A negative remainder wraps to a large char that fails every test below, so only 0 to
         // 122 can be kept.
         char x = (char) (r.nextLong() % 123);
         if (x > 64 && x < 91)
            token[i++] = x;
         else if (x > 96 && x < 123)
            token[i++] = x;
         else if (x > 48 && x <= 57)
            token[i++] = x;
      }
      return String.valueOf(token);
   }

}
