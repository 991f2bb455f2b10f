package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/**
 * PrefRow is an ordered collection of PrefFields that represents one record in a table.
 *
 */
public class PrefRow 
{
  /**
   * The list of PrefFields of this row indexed by position from 0 to size-1
   */
  ArrayList m_fields;

  /**                                                                                                                       
   * The copyright notice.                                                                                           
   */
   private static final String COPYRIGHT =
       "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
                                           " (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." +
                                           " US Government Users Restricted Rights - Use, duplication or" +
                                           " disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * Initializes the object by creating the field array
   */
  public PrefRow()
  {      
    m_fields = new ArrayList();
  }

  /**
   * Creates a PrefRow sharing the field list of the one specified
   * @param other the PrefRow whose fields to share
   */
  public PrefRow(PrefRow other)
  {
    // Shares the other row's list rather than copying it, so a change through either row shows in
    // both.
    m_fields = other.m_fields;
  }

  /**
   * Makes this row share the field list of another one.
   * @param other the row whose fields to share
   */
  public void setRow(PrefRow other)
  {
    // Drops this row's own list. From here on, changes made through either row show in both.
    m_fields = other.m_fields;
  }

  /**
   * Returns the field at specified index.
   * @param index the field index
   * @return the corresponding PrefField
   */
  public PrefField getField(int index)
  {
    return (PrefField)m_fields.get(index);
  }
  
  /**
   * Adds the field at end of row.
   * @param field the new field
   */
  public void add(PrefField field)
  {
    m_fields.add(field); 
  }

  /**
   * Sets the field at specified index.  One shared empty PrefField fills any new fields inbetween
   * @param index the position of the field
   * @param field the new field
   */
  public void setField(int index, PrefField field)
  {
    if (index < m_fields.size())
    {
        m_fields.set(index, field);
    }
    else {
      // fill in any fields up to desired index
      PrefField fill = new PrefField();
      for (int i = m_fields.size(); i < index; i++)
        {
            m_fields.add(fill);
        }
      // add proper field to end
      m_fields.add(field);
    }
  }

  /**
   * Returns the number of fields in this row.
   * @return the number of fields
   */
  public int getSize()
  {
    return m_fields.size();
  }

  /**
   * Reserves room for at least that many fields in this row.
   * @param size the row size required
   */
  public void reserve(int size)
  {
    // Only capacity changes and getSize stays the same, so fields are still placed with add or
    // setField.
    m_fields.ensureCapacity(size);
  }
}
