package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Configuration file class, which serves both as a container for the
 * key/value pairs in a configuration file and as a loader of config 
 * files.
 * Handles '!' include syntax plus comments and empty lines, and keeps
 * the values in a HashMap.
 */
public class PrefConfig {
    private static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, "
    + "5724-E76 and 5724-E77, " 
    + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " 
    + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " 
    + "GSA ADP Schedule Contract with IBM Corp."; 

//
// Some class members
//+---
   HashMap  m_configValues =
      new HashMap  ();
   /**
    * Path of the file being read; includes with a relative name are resolved against its
    * directory. The boolean constructor leaves it null unless it builds the likeminds.properties
    * path.
    */
   String      m_strFile;

//
// Various line types
//
   // 0
   public final static int COMMENT    = 0;
   // 1
   public final static int EMPTY_LINE = 1;
   // 2
   public final static int INCLUDE_FILE = 2;
   // 3
   public final static int NAME_VALUE = 3;

//
// Returns an int describing the type of line.
//
   public int getType (String pLine) {
      if (pLine == null)
         return EMPTY_LINE;

      // Leading blanks are ignored, so an indented '#' or '!' still marks a comment or include.
      // Anything else, even a line without '=', is a name/value pair.
      String strTemp = pLine.trim ();

      if (strTemp.equals (""))
         return EMPTY_LINE;

      if (strTemp.startsWith ("#"))
         return COMMENT;

      if (strTemp.startsWith ("!"))
         return INCLUDE_FILE;

      // Anything else is taken as a name/value pair.

      return NAME_VALUE;
   }

//
// Handles importing a file and placing all the parameters
// into our HashMap.  Returns TRUE if a filename was found and FALSE otherwise.
//+---
   public boolean processInclude (String pLine) { 
      // Expects a line like !include "db.properties", where the file name is the text between the
      // first and last double quote after the word include. Without that word or a pair of quotes,
      // nothing is loaded and false is returned.
      boolean bValid = false;

      // Get the filename portion
      String strFilename = pLine;

      int loc = 0;

      loc = strFilename.indexOf ("include");

      if (loc != -1) {
         strFilename =
            strFilename.substring (loc + "include".length ());

         // Find first quote
         loc = strFilename.indexOf ('"');

         if (loc != -1) {
            strFilename =
               strFilename.substring (loc + 1);

            loc = strFilename.lastIndexOf ('"');

            if (loc != -1) {
               strFilename =
                  strFilename.substring (0, loc);
         
               bValid = true;
            }
         }
      }
   
      // At this point we have the filename.
      // Now we have a problem.  If the filename begins with a path, 
      // it means it's a FQ file name.  Otherwise, we presume it's 
      // relative to the current config file.
      //+---
      if (bValid) {
         // A name not starting with File.separator is taken relative to the directory of the
         // current file. If that path has no separator, the name is used as given.
         if (!strFilename.startsWith (File.separator)) {
            // The file name is relative.  Incorporate the same path as 
            // the config file

            loc = 
               m_strFile.lastIndexOf (File.separator);

            if (loc != -1) 
               strFilename = m_strFile.substring (0, loc + 1) + strFilename;
         }
         
         // Now create a new config file to read in the contents
         PrefConfig appConfig =
            new PrefConfig (strFilename);

         // Xfer its contents
         Iterator iter =
            appConfig.m_configValues.entrySet ().iterator ();

         // Included values overwrite keys already read with the same name, and later lines of this
         // file can overwrite them in turn. Each param is copied, cached numbers included. An
         // unreadable include adds nothing but still returns true.
         while (iter.hasNext ()) {
           Map.Entry entry = (Map.Entry) iter.next ();
    
           // Copy into us
           m_configValues.put (entry.getKey (),
                               new PrefConfigParam((PrefConfigParam) entry.getValue ()));
         }
      }
      
      return bValid;
   }

//
// Splits a name/value pair and returns an ArrayList with
// the name as element zero and the value as element one.
// Assumes that the line just contains one equals sign
// separating pieces.
// Returns:  ArrayList with name/value in first and second
// position
   public static
   ArrayList splitNameValue (String txt)
   {
      // The returned list with the name/value in it
      ArrayList values =
         new ArrayList(2);
      // Only the first '=' splits: "a=b=c" gives name a and value b=c. Without '=' the name is
      // empty and the whole trimmed line becomes the value; "a=" gives an empty value.
      String strVal  = "";
      String strName = "";

      int loc = 0;

      loc =
         txt.indexOf ("=");

      if (loc != -1) {
         strName =
            txt.substring (0, loc).trim ();
      }

      if (loc+1 < txt.length ()) {
         strVal =
            txt.substring (loc + 1).trim ();
      }

      values.add (strName);
      values.add (strVal);

      return values;
   }

//+---
// Handles loading a line and placing the data into our map
// Returns: TRUE for include files found and for comments and empty lines
//+---
   public boolean processLine(String pLine) throws IOException
   {
      // Returns false for name/value lines even when a value is stored. It returns true for
      // comments and empty lines, and the include result for includes.
      boolean bOK = false;

      switch (getType(pLine)) {
         case INCLUDE_FILE: {
            bOK = processInclude (pLine);
            break;
         }
         case NAME_VALUE: {
            ArrayList lValues =
               splitNameValue (pLine);
               
            // Names are stored lowercased in the English locale, so lookups ignore case. A line
            // with an empty value is dropped and does not clear an earlier value.
            String strName =
               (String) lValues.get (0);
            String strVal  =
               (String) lValues.get (1);
               
            // A value is required.
            //+---
            if (!strVal.equals (""))
               m_configValues.put (strName.toLowerCase (Locale.ENGLISH),
                                   new PrefConfigParam (strName.toLowerCase (Locale.ENGLISH),
                                                strVal));

            break;
         }
         default:  {
            bOK = true;
            break;
         }
      }

      return bOK;
   }

   // Hook for subclasses; called from every constructor
   public void init () {
   }

   // Creates an empty configuration
   public PrefConfig () {
      m_strFile = "";

      init ();
   }

   public String getFilename () {
     return m_strFile;
   }

   // Create a new PrefConfig and, if asked, load it with defaults taken from the
   // system properties lm.db.dsname, lm.db.dbinfo, lm.root.dir or pzn.root.dir.

   public
   PrefConfig (boolean bDefaults)
   {
      // init runs before any defaults are put and, unlike in the other constructors, before
      // m_strFile is assigned.
      init ();

      if (bDefaults) {
         // lps.config is put first, so a loaded properties file can override it. The sources below
         // are exclusive and tried in order: lm.db.dsname, then lm.db.dbinfo, then a file under
         // lm.root.dir or pzn.root.dir, then a fixed data source name.
         m_configValues.put ("lps.config", new PrefConfigParam ("lps.config", "lps_cfg"));

         String dsName = System.getProperty ("lm.db.dsname");
         
         if (dsName != null) {
           m_configValues.put ("db.dsname", new PrefConfigParam ("db.dsname", dsName));
         }
         else {
           String dbInfo = System.getProperty ("lm.db.dbinfo");
           
           if (dbInfo != null) {
             // dbinfo is url,username,password,driver in that order, and missing trailing parts
             // are not set. StringTokenizer skips empty fields, so "url,,pw" puts pw into
             // db.username.
             StringTokenizer tok = new StringTokenizer (dbInfo, ",");
             String          val;
             
             if (tok.hasMoreTokens ()) {
               val = tok.nextToken ();
               m_configValues.put ("db.dburl", new PrefConfigParam ("db.dburl", val));
             }
             if (tok.hasMoreTokens ()) {
               val = tok.nextToken ();
               m_configValues.put ("db.username", new PrefConfigParam ("db.username", val));
             }
             if (tok.hasMoreTokens ()) {
               val = tok.nextToken ();
               m_configValues.put ("db.password", new PrefConfigParam ("db.password", val));
             }
             if (tok.hasMoreTokens ()) {
               val = tok.nextToken ();
               m_configValues.put ("db.driver", new PrefConfigParam ("db.driver", val));
             }
           }
           else {
             String strName = System.getProperty ("lm.root.dir");

             if (strName == null)
               strName = System.getProperty ("pzn.root.dir");
             
             if (strName != null) {
               String strFilename = null;

               strFilename = strName + File.separator + "likeminds.properties";
               m_strFile = strFilename;
               BufferedReader nameValFile = null;

               try {
                 nameValFile = new BufferedReader(new FileReader (strFilename));

                 while (nameValFile.ready()) {
                   String line = nameValFile.readLine ();
     
                   processLine (line);
                 }
               }
               catch (IOException ioe) {
                 // an unreadable file leaves the defaults in place
               }
               finally {
                 if (nameValFile != null) {
                   try {
                     nameValFile.close ();
                   }
                   catch (IOException ce) {
                   }
                 }
               }
             }
             else {
                 m_configValues.put ("db.dsname", new PrefConfigParam ("db.dsname", "java:comp/env/jdbc/lmdbDS"));
             }
           }
         }
      }
   }

   // Imports a configuration file and fills in values.  Values already
   // found in this file are overwritten
   public PrefConfig (String pFilename)
   {
      // Later lines and includes overwrite earlier values with the same key.
      m_strFile = pFilename;

      init ();

      BufferedReader nameValFile = null;
      try {
        nameValFile = new BufferedReader(new FileReader (m_strFile));
        while (nameValFile.ready ()) 
        {
         String line = nameValFile.readLine ();

         processLine (line);
        }

      }
      catch(IOException ioex)
      { // an unreadable file leaves the configuration empty

      }
      finally {
        if (nameValFile != null) {
          try {
            nameValFile.close ();
          }
          catch (IOException ce) {
          }
        }
      }

   }
   
   // Saves a string to values table (does not write to disk)
   public void
   addKeyValue (String pKey,
                String pValue)
   {
      // If the value is NULL or empty, then remove the value if it exists
      if (pValue == null || pValue.equals ("")) {
         // Keys are trimmed and lowercased here, but the getters only lowercase, so a lookup with
         // surrounding blanks misses. A value of only blanks is not removed; it is stored as an
         // empty string.
         m_configValues.remove (pKey.trim ().toLowerCase (Locale.ENGLISH));
      }
      else {
         m_configValues.put (pKey.trim ().toLowerCase (Locale.ENGLISH),
                             new PrefConfigParam (pKey.trim ().toLowerCase (Locale.ENGLISH),
                                          pValue.trim ()));
      }
   }

   // Grabs a value
   public String getStringValue (String pField)
   { 
      PrefConfigParam param =
         (PrefConfigParam) m_configValues.get (pField.toLowerCase (Locale.ENGLISH));

      if (param != null) {
         return param.getStringValue ();
      }
      else {
         return null;
      }
   }

   // Grabs a value
   public Short getShortValue (String pField)
   { 
      PrefConfigParam param =
         (PrefConfigParam) m_configValues.get (pField.toLowerCase (Locale.ENGLISH));

      if (param != null) {
         // Narrowing cast: 70000 becomes 4464. Unparseable values give 0.
         return new Short ((short)param.getIntValue ());
      }
      else {
         return null;
      }
   }

   // Grabs a value
   public Integer getIntValue (String pField)
   { 
      PrefConfigParam param =
         (PrefConfigParam) m_configValues.get (pField.toLowerCase (Locale.ENGLISH));

      if (param != null) {
         return new Integer (param.getIntValue ());
      }
      else {
         return null;
      }
   }

   // Grabs a value
   public Long getLongValue (String pField)
   { 
      PrefConfigParam param =
         (PrefConfigParam) m_configValues.get (pField.toLowerCase (Locale.ENGLISH));

      if (param != null) {
         // Parsed as an int, so a number outside the int range such as 3000000000 gives 0.
         return new Long (param.getIntValue ());
      }
      else {
         return null;
      }
   }

   // Grabs a value
   public Float getFloatValue (String pField)
   {
      PrefConfigParam param =
         (PrefConfigParam) m_configValues.get (pField.toLowerCase (Locale.ENGLISH));

      if (param != null) {
         // The double is narrowed to float, losing precision beyond about seven significant
         // digits.
         return new Float (param.getDoubleValue ());
      }
      else {
         return null;
      }
   }

   // Grabs a value
   public Double getDoubleValue (String pField)
   {
      PrefConfigParam param =
         (PrefConfigParam) m_configValues.get (pField.toLowerCase (Locale.ENGLISH));

      if (param != null) {
         return new Double (param.getDoubleValue ());
      }
      else {
         return null;
      }
   }

   //
   // Return an iterator on the hash of name/values
   //
   public
   Iterator
   getKeys ()
   {
      // Iterates the live key set of the map.
      return m_configValues.keySet ().iterator ();
   }

   //
   // Match a key versus a string (accepting wildcard *)
   // @param pKey the string to be tested.
   // @param pStr the wildcarded string to test against.
   // @return <code>true</code> if the key matches the pattern.
   //
   public static
   boolean
   matchKey (String pKey,
             String pStr)
   {
      // Only the first '*' splits the pattern; a later '*' is matched literally as part of the
      // suffix. Matching ignores case, and prefix and suffix may overlap: "tes*st" matches "test".
      // An empty pattern matches nothing.
      String strLeft  = "";
      String strRight = "";

      // Contains a star, so split into two parts
      int starIndex =
         pStr.indexOf ('*');

      if (starIndex != -1) {
         strLeft =
            pStr.substring (0, starIndex);
         strRight =
            pStr.substring (starIndex + 1, pStr.length ());

         // Override input parameters
         strLeft =
            strLeft.toLowerCase (Locale.ENGLISH);
         strRight =
            strRight.toLowerCase (Locale.ENGLISH);
      }
      else {
         // Without a star the pattern acts as a prefix: "db" matches "db.dsname".
         strLeft =
            pStr.toLowerCase (Locale.ENGLISH);
      }

      // Lowercase key in case it wasn't
      pKey = pKey.toLowerCase (Locale.ENGLISH);

      // Compare versus the left side (and right side, if any)
      //+---
      if (!strLeft.equals ("") && pKey.indexOf (strLeft) == 0) {
        // Found left side
        if (strRight.equals ("")) {
          return true;
        }
        else if (pKey.length () >= strRight.length () &&
                 ((pKey.substring (pKey.length () - strRight.length ())).equalsIgnoreCase (strRight))) {
          // Found right side, too
          return true;
        }
      }

      // Do the right-hand only version
      if (strLeft.equals ("") && !strRight.equals ("") &&
          pKey.length () >= strRight.length () &&
          ((pKey.substring (pKey.length () - strRight.length ())).equalsIgnoreCase (strRight))) {
        return true;
      }

      // A lone '*' matches everything
      //+---
      if (strLeft.equals ("") && strRight.equals ("") &&
          pStr.indexOf ('*') != -1) {
        return true;
      }

      return false;
   }

   //
   // Return an iterator of keys that match String pStr (can contain a
   // * sign as well, e.g. "testme*" will return keys starting with testme, "tes*me" will return
   // keys starting with tes and ending with me)
   // @param pStr the string to be tested.
   // @return an Iterator of matching keys (empty if no matches).
   //
   public
   Iterator
   getKeys (String pStr)
   {
      // Place all matching keys into this map, and return
      // an iterator on them at the end
      HashMap nIter =
         new HashMap ();
   
      // Go through all configurable settings to see
      // which apply
      Iterator iter =
         m_configValues.entrySet ().iterator ();

      while (iter.hasNext ()) {
         Map.Entry entry =
            (Map.Entry) iter.next ();

         if (matchKey ((String) entry.getKey (), pStr)) {
            // Found a match!

            nIter.put (entry.getKey (), entry.getValue ());
         }
      }

      // The keys are collected into a new map, so later changes to the configuration do not affect
      // this iterator.
      return nIter.keySet ().iterator ();
   }
}
