/*
 * Parses a five-field cron-style schedule (minute, hour, day of month, month, day of week) and
 * checks Calendar times against it. Construction runs init, which splits the text with nextEntry,
 * turns each field into a list of allowed numbers with parseField and nextToken, then clamps
 * values and sets validity in validate. matches tests one time, while getNextMatchingDate and
 * getLastMatchingDate walk a copy of a start time forward or backward until every field matches. A
 * null field list means any value is allowed. Parsing shares the lPos cursor, so its methods must
 * run in the order init uses.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PrefCronEntry {

   private static final String COPYRIGHT = //
   "Licensed Materials - Property of IBM, " + //
         "5724-E76 and 5724-E77, " + //
         "(C) Copyright IBM Corp. 2001, 2004" + //
         " - All Rights reserved. " + //
         "US Government Users Restricted Rights - Use, duplication or " + //
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * The two parser states alternate in parseField: a number is expected first, then a delimiter,
    * then a number again.
    */
   static final int EXPECTING_NUMBER = 0;

   static final int EXPECTING_DELIMITER = 1;

   /**
    * Indexes into m_fields, in the order the fields appear in the cron text.
    */
   static final int MINUTE_FIELD = 0;

   static final int HOUR_FIELD = 1;

   static final int DAYOFMONTH_FIELD = 2;

   static final int MONTH_FIELD = 3;

   static final int DAYOFWEEK_FIELD = 4;

   /**
    * One list of allowed values per field; null means "*" or a field the text left out, and
    * matches accepts any value for it.
    */
   IntList[] m_fields;

   String m_strCronEntry;

   /**
    * Set by validate; false when both day of month and day of week are given, and both searches
    * then give up at once.
    */
   boolean m_boolValid;

   /**
    * Read position shared by nextEntry and nextToken; parseField resets it to 0, so init saves and
    * restores it around each field.
    */
   int lPos;

   public PrefCronEntry(String input)
   {
      // Entries beyond the fifth are ignored and missing trailing entries stay null, so "0 3"
      // means minute 0 of hour 3 on every day.
      this.m_fields = new IntList[5];
      m_strCronEntry = input;
      init();
   }

   /**
    * Copy constructor
    */
   public PrefCronEntry(PrefCronEntry input)
   {
      // The copy parses the source's text again rather than sharing its lists, so each entry owns
      // its own lists.
      this.m_fields = new IntList[5];
      for (int i = 0; i < m_fields.length; i++)
         m_fields[i] = null;
      m_strCronEntry = input.m_strCronEntry;
      init();
   }

   public boolean isValid()
   {
      return m_boolValid;
   }

   /**
    * Seconds and milliseconds are not checked, so any instant inside a matching minute matches.
    */
   public boolean matches(Calendar time)
   {
      if (!matches(MINUTE_FIELD, time.get(Calendar.MINUTE)))
         return false;
      if (!matches(HOUR_FIELD, time.get(Calendar.HOUR_OF_DAY)))
         return false;
      if (!matches(DAYOFMONTH_FIELD, time.get(Calendar.DAY_OF_MONTH)))
         return false;
      // Month is 0-11, but cron uses 1-12.
      if (!matches(MONTH_FIELD, time.get(Calendar.MONTH) + 1))
         return false;
      // Sunday is 1, but cron uses 0
      if (!matches(DAYOFWEEK_FIELD, time.get(Calendar.DAY_OF_WEEK) - 1))
         return false;
      return true;
   }

   public boolean getNextMatchingDate(Calendar current, Calendar time)
   {
      // On false the time argument is left as the caller passed it.
      if (!m_boolValid)
         return false;
      if (!dayFitsSomeMonth())
      {
         // No listed day exists in a listed month, so nothing ever matches. The time is set past
         // any real date, so a caller that ignores the result never fires the entry.
         time.setTimeInMillis(Long.MAX_VALUE);
         return false;
      }
      // savetime holds the start so later steps can tell whether the day, hour or minute has moved
      // away from it.
      Calendar savetime = new GregorianCalendar();
      savetime.setTime(current.getTime());
      time.setTime(current.getTime());

      boolean searchAgain = false;
      do
      {
         searchAgain = false;
         // Each pass fixes the coarse fields before the fine ones; moving a later field can roll
         // the date into a non-matching month or day, so the loop runs until the whole time
         // matches.
         while (!matches(time))
         {

         boolean rolledOver = false;
         // adjust month first
         if (m_fields[MONTH_FIELD] != null)
         {
            // Steps one day at a time, crossing month and year ends; dayFitsSomeMonth has already
            // ruled out combinations that can never match.
            while (!matches(MONTH_FIELD, time.get(Calendar.MONTH) + 1))
            {
               time.add(Calendar.DAY_OF_MONTH, 1);
               rolledOver = true;
            }
         }

         // adjust day of week
         if (m_fields[DAYOFWEEK_FIELD] != null)
         {
            while (!matches(DAYOFWEEK_FIELD, time.get(Calendar.DAY_OF_WEEK) - 1))
            {
               time.add(Calendar.DAY_OF_MONTH, 1);
               rolledOver = true;
            }
         }

         // adjust day of month next
         if (m_fields[DAYOFMONTH_FIELD] != null)
         {
            if (m_fields[DAYOFWEEK_FIELD] != null) 
               return false;
            while (!matches(DAYOFMONTH_FIELD, time.get(Calendar.DAY_OF_MONTH)))
            {
               time.add(Calendar.DAY_OF_MONTH, 1);
               rolledOver = true;
            }
         }

         // day of month has rolled over set time to midnight
         if (rolledOver)
         {
            // Once the date has moved, the day starts at 00:00:00 so its earliest matching hour
            // and minute are found; keeping the start's time of day would skip earlier hours on
            // the new day.
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
         }

         // adjust hour
         if (m_fields[HOUR_FIELD] != null)
         {
            boolean changed = false;
            // Advancing past hour 23 rolls into the next day, which the outer loop rechecks
            // against the day fields.
            while (!matches(HOUR_FIELD, time.get(Calendar.HOUR_OF_DAY)))
            {
               time.add(Calendar.HOUR_OF_DAY, 1);
               changed = true;
            }
            if (changed)
            {
               time.set(Calendar.MINUTE, 0);
               time.set(Calendar.SECOND, 0);
            }
         }
         else if (time.get(Calendar.DAY_OF_MONTH) != savetime
               .get(Calendar.DAY_OF_MONTH)
               || time.get(Calendar.MONTH) != savetime.get(Calendar.MONTH)
               || time.get(Calendar.YEAR) != savetime.get(Calendar.YEAR))
         {
            // day rolled over, start at hour 0
            time.set(Calendar.HOUR_OF_DAY, 0);
         }

         // adjust minute
         if (m_fields[MINUTE_FIELD] != null)
         {
            // The minute search may roll into the next hour or day; the outer loop catches any
            // field that then stops matching.
            while (!matches(MINUTE_FIELD, time.get(Calendar.MINUTE)))
            {
               time.add(Calendar.MINUTE, 1);
            }
            // Seconds are zeroed only when the time has moved, so the result falls at the start of
            // the matching minute; an unmoved time keeps the start's seconds.
            if (time.get(Calendar.MINUTE) != savetime.get(Calendar.MINUTE)
                  || time.get(Calendar.HOUR_OF_DAY) != savetime
                        .get(Calendar.HOUR_OF_DAY)
                  || time.get(Calendar.DAY_OF_MONTH) != savetime
                        .get(Calendar.DAY_OF_MONTH)
                  || time.get(Calendar.MONTH) != savetime.get(Calendar.MONTH)
                  || time.get(Calendar.YEAR) != savetime.get(Calendar.YEAR))
            {
               time.set(Calendar.SECOND, 0);
            }
         }
         else
         { // no minute in cron, start at minute 0
            // With no minute field, a moved hour or day starts at minute 0; otherwise the start's
            // minute is kept, since any minute matches.
            if (time.get(Calendar.HOUR_OF_DAY) != savetime
                  .get(Calendar.HOUR_OF_DAY)
                  || time.get(Calendar.DAY_OF_MONTH) != savetime
                        .get(Calendar.DAY_OF_MONTH)
                  || time.get(Calendar.MONTH) != savetime.get(Calendar.MONTH)
                  || time.get(Calendar.YEAR) != savetime.get(Calendar.YEAR))
            {
               time.set(Calendar.MINUTE, 0);
               time.set(Calendar.SECOND, 0);
            }
         } // adjust minute
         } // while

         // A start that already matches would be returned as is, so the time is pushed one step
         // past it and the search repeats; for "30 3 * * *" at 03:30:00 it moves to the next day
         // at 00:00, and the next pass lands on 03:30 of that day.
         if (time.getTime().equals(current.getTime()))
         {
            if (m_fields[MINUTE_FIELD] == null) {
                time.add(Calendar.MINUTE, 1);
                time.set(Calendar.SECOND, 0);
            }
            else if (m_fields[HOUR_FIELD] == null) {
               // Moving one minute is enough when a later listed minute exists this hour; for
               // "15,45 * * * *" at 10:15:00 it goes to 10:16:00 and the next pass finds 10:45:00.
               int thisminute = time.get(Calendar.MINUTE);
               IntList valids = m_fields[MINUTE_FIELD];
               boolean done = false;
               for (int i = 0; !done && i < valids.size(); i++) {
                  if (valids.get(i) > thisminute) {
                     time.add(Calendar.MINUTE, 1);
                     time.set(Calendar.SECOND, 0);
                     done = true;
                  }
               }
               // No later listed minute exists this hour, so the search restarts at the top of the
               // next hour; from 10:45:00 this gives 11:00:00 and then 11:15:00.
               if (time.getTime().equals(current.getTime())) {
                  time.add(Calendar.HOUR_OF_DAY, 1);
                  time.set(Calendar.MINUTE, 0);
                  time.set(Calendar.SECOND, 0);
               }
            }
            else {
               time.add(Calendar.DAY_OF_MONTH, 1);
               time.set(Calendar.HOUR_OF_DAY, 0);
               time.set(Calendar.MINUTE, 0);
               time.set(Calendar.SECOND, 0);
            }
            searchAgain = true;
         }
      }
      while (searchAgain || time == current); // adjusting minute made the
                                              // calendar equal to the time we
                                              // started
      return true;
   }

   /**
    * Mirrors getNextMatchingDate, stepping backward and snapping to the end of each unit instead
    * of its start.
    */
   public boolean getLastMatchingDate(Calendar current, Calendar time)
   {
      if (!m_boolValid)
         return false;
      if (!dayFitsSomeMonth())
         return false;

      Calendar savetime = new GregorianCalendar();
      savetime.setTime(current.getTime());
      time.setTime(current.getTime());

      boolean searchAgain = false;
      do
      {
         searchAgain = false;
         // Same order of fields as the forward search, with every step taking one unit off.
         while (!matches(time))
         {
         boolean rolledOver = false;
         // adjust month first
         if (m_fields[MONTH_FIELD] != null)
         {
            while (!matches(MONTH_FIELD, time.get(Calendar.MONTH) + 1))
            {
               time.add(Calendar.DAY_OF_MONTH, -1);
               rolledOver = true;
            }
         }

         // adjust day of week
         if (m_fields[DAYOFWEEK_FIELD] != null)
         {
            while (!matches(DAYOFWEEK_FIELD, time.get(Calendar.DAY_OF_WEEK) - 1))
            {
               time.add(Calendar.DAY_OF_MONTH, -1);
               rolledOver = true;
            }
         }

         // adjust day of month next
         if (m_fields[DAYOFMONTH_FIELD] != null)
         {
            if (m_fields[DAYOFWEEK_FIELD] != null) 
               return false;
            while (!matches(DAYOFMONTH_FIELD, time.get(Calendar.DAY_OF_MONTH)))
            {
               time.add(Calendar.DAY_OF_MONTH, -1);
               rolledOver = true;
            }
         }

         // day has rolled back, set time to the end of the day
         if (rolledOver)
         {
            // A day moved back starts at 23:59:59 so its latest matching hour and minute are found
            // first.
            time.set(Calendar.HOUR_OF_DAY, 23);
            time.set(Calendar.MINUTE, 59);
            time.set(Calendar.SECOND, 59);
         }

         // adjust hour
         if (m_fields[HOUR_FIELD] != null)
         {
            boolean changed = false;
            while (!matches(HOUR_FIELD, time.get(Calendar.HOUR_OF_DAY)))
            {
               time.add(Calendar.HOUR_OF_DAY, -1);
               changed = true;
            }
            // After moving to an earlier hour, the minute search starts at its end.
            if (changed)
            {
               // After moving back to an earlier hour, the minute search starts at that hour's
               // last minute.
               time.set(Calendar.MINUTE, 59);
               time.set(Calendar.SECOND, 59);
            }
         }
         else if (time.get(Calendar.DAY_OF_MONTH) != savetime
               .get(Calendar.DAY_OF_MONTH)
               || time.get(Calendar.MONTH) != savetime.get(Calendar.MONTH)
               || time.get(Calendar.YEAR) != savetime.get(Calendar.YEAR))
         {
            // day rolled over, start at hour 23
            time.set(Calendar.HOUR_OF_DAY, 23);
         }

         // adjust minute
         if (m_fields[MINUTE_FIELD] != null)
         {
            while (!matches(MINUTE_FIELD, time.get(Calendar.MINUTE)))
            {
               time.add(Calendar.MINUTE, -1);
            }
            if (time.get(Calendar.MINUTE) != savetime.get(Calendar.MINUTE)
                  || time.get(Calendar.HOUR_OF_DAY) != savetime
                        .get(Calendar.HOUR_OF_DAY)
                  || time.get(Calendar.DAY_OF_MONTH) != savetime
                        .get(Calendar.DAY_OF_MONTH)
                  || time.get(Calendar.MONTH) != savetime.get(Calendar.MONTH)
                  || time.get(Calendar.YEAR) != savetime.get(Calendar.YEAR))
            {
               // As in the forward search, a moved time gets second 0, which is the start of the
               // matching minute.
               time.set(Calendar.SECOND, 0);
            }
         }
         else
         { // no minute in cron, start at minute 59
            if (time.get(Calendar.HOUR_OF_DAY) != savetime
                  .get(Calendar.HOUR_OF_DAY)
                  || time.get(Calendar.DAY_OF_MONTH) != savetime
                        .get(Calendar.DAY_OF_MONTH)
                  || time.get(Calendar.MONTH) != savetime.get(Calendar.MONTH)
                  || time.get(Calendar.YEAR) != savetime.get(Calendar.YEAR))
            {
               time.set(Calendar.MINUTE, 59);
               time.set(Calendar.SECOND, 59);
            }
         } // adjust minute
         } // while

         // A start that already matches is stepped back by one unit of its finest wildcard field;
         // for "* 3 * * *" at 03:15:20 this gives 03:14:20, which already matches.
         if (time.getTime().equals(current.getTime()))
         {
            if (m_fields[MINUTE_FIELD] == null) 
               time.add(Calendar.MINUTE, -1);
            else if (m_fields[HOUR_FIELD] == null) 
               time.add(Calendar.HOUR_OF_DAY, -1);
            else
               time.add(Calendar.DAY_OF_MONTH, -1);
            searchAgain = true;
         }
      }
      while (searchAgain || time == current); // adjusting minute made the
                                              // calendar equal to the time we
                                              // started
      if (searchAgain)
         return false;
      return true;
   }

   /**
    * Clears each field before parsing it so parseField builds a fresh list; an empty token from
    * nextEntry means the text has ended.
    */
   void init()
   {
      String token;
      int start;
      int i = 0;
      lPos = 0;

      token = nextEntry(m_strCronEntry);
      start = lPos;
      while (i < m_fields.length && !token.equals(""))
      {
         m_fields[i] = null;
         parseField(i++, token);
         // parseField moved lPos while scanning the field, so the cursor returns to where this
         // entry ended in the whole string.
         lPos = start;
         token = nextEntry(m_strCronEntry);
         start = lPos;
      }
      validate();
   }

   /**
    * An empty list is treated like null and accepts any value.
    */
   boolean matches(int field, int val)
   {
      if (m_fields[field] == null)
         return true;
      IntList fl = m_fields[field];
      if (fl.size() == 0)
         return true;
      for (int i = 0; i < fl.size(); i++)
         if (fl.get(i) == val)
            return true;
      return false;
   }

   /**
    * True when some listed day of month exists in some listed month.
    */
   private boolean dayFitsSomeMonth()
   {
      // February counts 29 days so a day 29 entry for February is accepted; for "0 0 31 2 *" no
      // listed day fits, and this returns false.
      int[] maxDays = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      for (int m = 1; m <= 12; m++)
         if (matches(MONTH_FIELD, m))
            for (int d = 1; d <= maxDays[m - 1]; d++)
               if (matches(DAYOFMONTH_FIELD, d))
                  return true;
      return false;
   }

   /**
    * A range "a-b" adds every value from a to b; "8-10" gives 8, then 9 and 10 when "10" is read,
    * and any other single character separates values, as in "0,30".
    */
   boolean parseField(int field, String input)
   {
      String token;
      boolean range = false;

      if (input.equals("*")) 
         m_fields[field] = null;
      else
      {
         int state = EXPECTING_NUMBER;
         int start;
         lPos = 0;
         token = nextToken(input);
         start = lPos;
         while (!token.equals(""))
         {
            if (state == EXPECTING_NUMBER)
            {
               int inum = 0;
               try
               {
                  // A token in a number position that is not digits leaves inum at 0, and 0 is
                  // then added.
                  inum = Integer.parseInt(token);
               }
               catch (NumberFormatException nfe)
               {
               }
               if (m_fields[field] == null)
                  m_fields[field] = new IntList();
               if (range)
               {
                  // fill the field with numbers between the last number and
                  // inum
                  // (exclusive), we'll add inum outside of the if
                  IntList fl = m_fields[field];
                  int lastinum = fl.get(fl.size() - 1);
                  // When the end is not above the start, as in "5-1", nothing is filled in and
                  // only both ends are kept.
                  for (int li = lastinum + 1; li < inum; li++)
                  {
                     fl.add(li);
                  }
                  range = false;
               }
               m_fields[field].add(inum);
               state = EXPECTING_DELIMITER;
            }
            else
            {
               // Only "-" has a meaning here; any other delimiter just returns the parser to
               // expecting a number.
               if (token.equals("-"))
                  range = true;
               state = EXPECTING_NUMBER;
            }
            lPos = start;
            token = nextToken(input);
            start = lPos;
         } // while more tokens
      }

      return true;
   }

   /**
    * Out-of-range values are clamped rather than rejected: minute 75 becomes 59, and day of month
    * 0 becomes 1.
    */
   void validate()
   {
      int i, val;
      IntList fl;
      m_boolValid = true;
      if (m_fields.length < 5)
      {
         m_boolValid = false;
         return;
      }

      fl = m_fields[MINUTE_FIELD];
      for (i = 0; fl != null && i < fl.size(); i++)
      {
         val = fl.get(i);
         val = (val < 0) ? 0 : val;
         fl.set(i, val);
         val = (val > 59) ? 59 : val;
         fl.set(i, val);
      }
      fl = m_fields[HOUR_FIELD];
      for (i = 0; fl != null && i < fl.size(); i++)
      {
         val = fl.get(i);
         val = (val < 0) ? 0 : val;
         fl.set(i, val);
         val = (val > 23) ? 23 : val;
         fl.set(i, val);
      }
      fl = m_fields[DAYOFMONTH_FIELD];
      for (i = 0; fl != null && i < fl.size(); i++)
      {
         val = fl.get(i);
         val = (val < 1) ? 1 : val;
         fl.set(i, val);
         val = (val > 31) ? 31 : val;
         fl.set(i, val);
      }
      fl = m_fields[MONTH_FIELD];
      for (i = 0; fl != null && i < fl.size(); i++)
      {
         val = fl.get(i);
         val = (val < 1) ? 1 : val;
         fl.set(i, val);
         val = (val > 12) ? 12 : val;
         fl.set(i, val);
      }
      fl = m_fields[DAYOFWEEK_FIELD];
      for (i = 0; fl != null && i < fl.size(); i++)
      {
         val = fl.get(i);
         val = (val < 0) ? 0 : val;
         fl.set(i, val);
         val = (val > 6) ? 6 : val;
         fl.set(i, val);
      }

      // specifying both day of month and day of week is invalid
      if (m_fields[DAYOFMONTH_FIELD] != null && m_fields[DAYOFWEEK_FIELD] != null)
         m_boolValid = false;

   }

   /**
    * Stops right after a '*', so "*5" yields "*" and then "5" as separate entries.
    */
   String nextEntry(String input)
   {
      String rv = ""; // return value

      // skip space preceding entry
      while (lPos < input.length() && Character.isWhitespace(input.charAt(lPos)))
         lPos++;

      while (lPos < input.length() && !Character.isWhitespace(input.charAt(lPos))
            && !rv.endsWith("*"))
      {
         char nextchar = input.charAt(lPos++);
         rv = rv + nextchar;
      }
      return rv.trim();
   }

   /**
    * Returns a run of digits, or a single non-digit character when no digits start at the cursor,
    * or "" at the end.
    */
   String nextToken(String input)
   {
      String rv = "";

      // skip spaces preceding token
      while (lPos < input.length() && Character.isWhitespace(input.charAt(lPos)))
         lPos++;

      while (lPos < input.length() && Character.isDigit(input.charAt(lPos)))
      {
         char nextchar = input.charAt(lPos++);
         rv = rv + nextchar;
      }

      if (rv.trim().equals("") && lPos < input.length())
         rv = String.valueOf(input.charAt(lPos++));

      return rv;
   }
}
