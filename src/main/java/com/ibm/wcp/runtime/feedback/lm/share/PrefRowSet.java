/*
 * Holds a result table as a list of PrefRow rows plus a parallel list of PrefFieldDescriptor
 * column descriptors. Reading or writing past the end pads the gap with new empty entries instead
 * of failing. The column count comes from the descriptors, or from the first row when none are
 * set, and sort reorders rows in place through Utilities.sort with a CompareRow keyed on one
 * field.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;

public class PrefRowSet
{
	  public void             clear()
	  {
	      m_rows.clear();
	      m_fieldDesc.clear();
	  }

	  /**
	   * Reading past the end grows the set, so getRow(3) on a one-row set adds rows 1 to 3 and
	   * returns the new empty row 3; a negative index still throws from ArrayList.get.
	   */
	  public PrefRow          getRow(int idx)
	  {
	      if (idx >= m_rows.size())
	      {
	          m_rows.ensureCapacity(idx);
	          // each padding slot gets its own empty row instance
	          for (int i = m_rows.size(); i <= idx; i++)
	              m_rows.add(new PrefRow());
	      }
	      return (PrefRow) m_rows.get(idx);
	  }

	  public java.util.Iterator getRows()
	  {
	      return m_rows.iterator();
	  }

	  /**
	   * Replaces an existing row, or pads and appends: setRow(5, r) on a two-row set adds empty
	   * rows at 2, 3 and 4 and puts r at 5.
	   */
	  public void             setRow(int idx, PrefRow pRow)
	  {
	      m_rows.ensureCapacity(idx);
	      if (idx < m_rows.size())
	          m_rows.set(idx, pRow);
	      else
	      {
	          // each padding slot gets its own empty row instance
	          for (int i = m_rows.size(); i < idx; i++)
	              m_rows.add(new PrefRow());
	          m_rows.add(pRow);
	      }
	  }

	  public void             add(PrefRow pRow)
	  {
	      m_rows.add(pRow);
	  }

	  public int              getSize()
	  {
	      return m_rows.size();
	  }

	  public void             reserve(int cap)
	  {
	      m_rows.ensureCapacity(cap);
	  }

	  public int              getNumResultCols()
	  {
	      // Without descriptors the first row's field count stands in for the column count; an
	      // empty set with no descriptors reports zero.
	      if (m_fieldDesc.size() == 0 && m_rows.size() != 0)
	          return ((PrefRow) m_rows.get(0)).getSize();
	      return m_fieldDesc.size();
	  }

	  public PrefFieldDescriptor      getFieldDescriptor(int idx)
	  {
	      return (PrefFieldDescriptor) m_fieldDesc.get(idx);
	  }

	  /**
	   * Gaps below idx are filled with a new descriptor each, as row padding is filled with a new
	   * row each.
	   */
	  public void             setFieldDescriptor(int idx, PrefFieldDescriptor pFD)
	  {
	      if (idx < m_fieldDesc.size())
	          m_fieldDesc.set(idx, pFD);
	      else
	      {
	          for (int i = m_fieldDesc.size(); i < idx; i++)
	              m_fieldDesc.add(new PrefFieldDescriptor());
	          m_fieldDesc.add(pFD);
	      }
	  }

	  /**
	   * Shifts the row at that index and all later ones up by one; an index equal to the size
	   * appends.
	   */
	  public void             insert(int row)
	  {
	      m_rows.add(row, new PrefRow());
	  }

	  public void             remove(int row)
	  {
	      m_rows.remove(row);
	  }

	  public void             sort(int fieldNum)
	  {
	      // Zero or one row is already ordered, so no comparator is built.
	      if (m_rows.size() < 2)
	          return;
	      CompareRow cmp = new CompareRow(fieldNum);
	      Utilities.sort(m_rows, cmp);
	  }

	  private static final String           COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

      public PrefRowSet ()
      {
      };
      
      ArrayList  m_rows = new ArrayList();
      ArrayList  m_fieldDesc = new ArrayList();
}
