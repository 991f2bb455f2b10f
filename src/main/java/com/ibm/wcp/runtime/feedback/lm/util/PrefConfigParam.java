/*
 * Holds one configuration entry as its raw text and parses it into an int or double only on first
 * request, caching each result behind its own flag. PrefConfig copies these with the copy
 * constructor when merging an included file.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * A single configuration parameter.
 */
public class
PrefConfigParam
{
   private static final String  COPYRIGHT   =
     "Licensed Materials - Property of IBM, "
   + "5724-E76 and 5724-E77, " 
   + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " 
   + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " 
   + "GSA ADP Schedule Contract with IBM Corp."; 
//
// Some class members
//+---
   String   m_strName;
   String   m_strValue;
   /**
    * Set once getIntValue has parsed m_strValue; later calls return m_lValue without parsing
    * again.
    */
   boolean  m_boolIntSaved;
   int      m_lValue;
   boolean  m_boolFloatSaved;
   double   m_fValue;

   public
   PrefConfigParam (String pName,
            String pValue)
   {
      m_strName = pName;
      m_strValue = pValue;
      m_boolIntSaved =
         false;
      m_boolFloatSaved =
         false;
   }

   // Copy constructor
   public
   PrefConfigParam (PrefConfigParam other)
   {
      // The cache flags and cached numbers are copied too, so the copy does not parse again.
      copyParam (other);
   }

   // Returns the string value of this parameter in the file
   public String getStringValue () {
      return m_strValue;
   }

   // Like getIntValue(), plus floats
   public double getDoubleValue () {
      if (!m_boolFloatSaved) {
         try {
            m_fValue =
               Double.parseDouble (m_strValue);
         }
         catch (NumberFormatException nfe) {
            // Text that does not parse gives 0, and the flag is still set below, so the failure is
            // cached as well.
            m_fValue = 0;
         }

         m_boolFloatSaved = true;
      }

      return m_fValue;
   }

   // Grabs the integer value of this field
   public int getIntValue () {
      if (!m_boolIntSaved) {
         try {
            m_lValue =
               Integer.parseInt (m_strValue);
         }
         catch (NumberFormatException nfe) {
            // Integer.parseInt rejects "3.5", so that value reads as 0 here but as 3.5 from
            // getDoubleValue.
            m_lValue = 0;
         }

         m_boolIntSaved = true;
      }

      return m_lValue;
   }

   public void
   copyParam (PrefConfigParam other)
   {
      m_strName =
         other.m_strName;
      m_strValue =
         other.m_strValue;
      m_boolIntSaved =
         other.m_boolIntSaved;
      m_lValue =
         other.m_lValue;
      m_boolFloatSaved =
         other.m_boolFloatSaved;
      m_fValue =
         other.m_fValue;
   }
}
