/*
 * Stores one transaction's id, type, timestamp, value and adjusted count alongside a bit field of
 * state flags for loaded, dirty, deleted and temporary. The flag setters only turn bits on or off,
 * so states combine freely, and set writes the data fields without touching any flag.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTrxData
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    int                m_lID;
    /**
     * The type is cast to short in set, so ids outside -32768 to 32767 wrap.
     */
    short              m_sType;
    long               m_lTimestamp;
    float              m_fValue;
    float              m_fAdjCount;
    int                m_bFlags;

   public void        set(int id, int type, long ts, double value, double adjCount)
   {
      m_lID = id;
      m_sType = (short) type;
      m_lTimestamp = ts;
      m_fValue = (float) value;
      m_fAdjCount = (float) adjCount;
   }

   public int         getID()
   {
      return m_lID;
   }
   public int         getType()
   {
      return m_sType;
   }
   public long        getTimestamp()
   {
      return m_lTimestamp;
   }
   public double      getValue()
   {
      return m_fValue;
   }
   public double      getAdjustedCount()
   {
      return m_fAdjCount;
   }

   public boolean     isDirty()
   {
      return (m_bFlags & TRX_DIRTY) != 0;
   }
   public boolean     isDeleted()
   {
      return (m_bFlags & TRX_DELETED) != 0;
   }
   public boolean     isLoaded()
   {
      return (m_bFlags & TRX_LOADED) != 0;
   }
   public boolean     isTemporary()
   {
      return (m_bFlags & TRX_TEMP) != 0;
   }
   public void        setDirty()
   {
      m_bFlags |= TRX_DIRTY;
   }
   // a deleted entry is also dirty
   public void        setDeleted()
   {
      m_bFlags |= (TRX_DIRTY | TRX_DELETED);
   }
   /**
    * Removes only the deleted bit; the dirty bit that setDeleted turned on stays on.
    */
   public void        clearDelete()
   {
      m_bFlags &= ~TRX_DELETED;
   }
   /**
    * Clears only dirty, so a deleted entry stays marked deleted.
    */
   public void        setClean()
   {
      m_bFlags &= ~TRX_DIRTY;
   }
   public void        setLoaded()
   {
      m_bFlags |= TRX_LOADED;
   }
   public void        setTemporary()
   {
      m_bFlags |= TRX_TEMP;
   }

   /**
    * Each flag is a distinct bit, so they can be tested and set independently in m_bFlags.
    */
   static final int   TRX_LOADED = 0x0001;
   static final int   TRX_DIRTY = 0x0002;
   static final int   TRX_DELETED = 0x0004;
   static final int   TRX_LOADING = 0x0008;
   static final int   TRX_TEMP = 0x0010;

   public PrefTrxData ()
   {
      m_lID = 0;
      // Type -1 marks an unset record, and all flags start clear.
      m_sType = -1;
      m_lTimestamp = 0;
      m_fValue = 0.0f;
      m_fAdjCount = 0.0f;
      m_bFlags = 0;
   }

}
