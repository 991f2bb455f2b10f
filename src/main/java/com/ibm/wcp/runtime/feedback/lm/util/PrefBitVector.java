package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Growable bit vector stored in 32-bit words.
 */
public class
PrefBitVector
{
   private static final String  COPYRIGHT   =
     "Licensed Materials - Property of IBM, "
   + "5724-E76 and 5724-E77, " 
   + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " 
   + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " 
   + "GSA ADP Schedule Contract with IBM Corp."; 
   /**
    * Positions are 1-based: position p lives in word (p-1)/32 at shift p - 32*word. Java masks int
    * shifts to five bits, so positions 1 to 31 take bits 1 to 31, position 32 takes bit 0, and 33
    * starts word 1 at bit 1.
    */
   int[]  m_pBits;
   int    m_iLength;
   /**
    * The shift arithmetic relies on this matching the 32 bits of an int.
    */
   int bitsPerWord = 32;
   //
   // Constructor
   //

   public
   PrefBitVector ()
   {
      this (32);
   }

   //
   //Constructor.
   // @param iLength the initial size of the bitvector.
   //
   public
   PrefBitVector (int iLength)
   {
      // The word count is (n-1)/32+1: 32 needs 1 word and 33 needs 2. A length of 0 still gets 1
      // word, because the division truncates toward zero.
      m_iLength =
         iLength;

      // Number of ints needed to hold the bits
      m_pBits =
         new int [(m_iLength - 1)/bitsPerWord + 1] ;

      clearAll ();
   }

   //
   //Sets the bit.
   // @param bitPos the bit to set.
   //
   public
   void
   set (int bitPos)
   {
      // Setting past the end grows the array when needed and raises the length to bitPos. New
      // words start at zero.
      if (bitPos > m_iLength) {
         // Resize
         int oIntCount = (m_iLength - 1)/bitsPerWord + 1;
         int nIntCount = (bitPos   - 1)/bitsPerWord + 1;

         // Might resize, might not...
         if (oIntCount < nIntCount) {
           // Add more ints to the list
           int pNewList[] = new int[nIntCount];

           // Go through the old list and copy what we had to
           // the new list. Copy the rest of the array to zeroes
           for (int i = 0; i < nIntCount; i++) {
             pNewList[i] = (i < oIntCount) ? m_pBits[i] : 0;
           }

           m_pBits = pNewList;
         }

         // And now, more bits for us!
         m_iLength = bitPos;
      }

      int intOffset =
         (bitPos - 1)/bitsPerWord;
      int theBit =
         1 << (bitPos - intOffset*bitsPerWord);
      
      m_pBits[intOffset] |= theBit;
   }

   //
   // Clear the bit.
   // @param bitPos the bit to clear.
   //
   public
   void
   clear (int bitPos)
   {
      // Positions past the length are ignored here and read as false in get.
      if (bitPos <= m_iLength) {
         int intOffset =
            (bitPos - 1)/bitsPerWord;
         int theBit =
            1 << (bitPos - intOffset*bitsPerWord);
         
         m_pBits[intOffset] &= (~theBit);
      }
   }

   //
   // Determine if any bits are set in the vector
   // @return <code>true</code> if any bits are set
   public
   boolean
   isAnySet ()
   {
     // Figure out how many ints to look through
     int count = (m_iLength - 1)/bitsPerWord + 1;

     for (int i = 0; i < count; i++) {
       if (m_pBits[i] != 0)
         return true;
     }

     return false;
   }

   //
   // Reset all the bits to false.
   //
   public
   void
   clearAll ()
   {
      int intCount =
         (m_iLength - 1)/bitsPerWord + 1;
      int loop;
      
      for (loop=0;loop<intCount;loop++) {
         m_pBits[loop] = 0;
      }
   }

   //
   // Returns value of bit at position bitPos.
   // @return <code>true</code> if the bit is set.
   //
   public
   boolean
   get (int bitPos)
   {
      if (bitPos <= m_iLength) {
         int intOffset =
            (bitPos - 1)/bitsPerWord;
         int theBit =
            1 << (bitPos - intOffset*bitsPerWord);
         
         return (m_pBits[intOffset] & theBit) != 0;
      }
      else {
         return false;
      }
   }
}
