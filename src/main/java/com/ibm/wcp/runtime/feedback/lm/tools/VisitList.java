package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

// Title:        VisitList
// Description:  Class to update the visit_list table in the customer DB to
//               indicate which visits have ratable products and what those
//               products are.
//

public class VisitList
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
      "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US " +
      "Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp." ;

   String m_strTable;
   PrefDB m_pDB;
	
	public VisitList(PrefDB pDB)
	{
		// The table name is resolved once through the database name mapping and reused by every
		// statement this object builds.
		m_strTable = pDB.getDBTableName("visit_list");
		m_pDB = pDB;
   }


   public boolean deleteRow(String strWhere)
   {
      return m_pDB.deleteRow(strWhere, m_strTable);
   }
	   
   /*
    * add a correspondence between a visit and a product
    */
   public boolean update(int visitID, int itemID)
   {
      // Only the visit id is matched, so an existing visit has the item of every one of its rows
      // overwritten; a visit with no row gets a new row instead.
      if(!find(visitID,0))
      {
         return insert(visitID,itemID);
      }

      // build statement and add the parameters
      String strUpdate = " update $update set $set where $where ";
      String strFieldVisit = m_pDB.getDBFieldName("visit_id");
      String strFieldItem = m_pDB.getDBFieldName("item_id");
      String strSet = strFieldItem + " = ? ";
      String strWhere = strFieldVisit + " = ? " ;

      strUpdate = PrefUtil.str_subst(strUpdate,"$update", m_strTable);
      strUpdate = PrefUtil.str_subst(strUpdate,"$set", strSet);
      strUpdate = PrefUtil.str_subst(strUpdate,"$where", strWhere);

      PrefRow row = new PrefRow();
      row.reserve(2);

      // (*) Parameters in sql statement must correspond to these in row
      PrefField fieldItem = new PrefField(itemID); // itemID value
      PrefField fieldVisit = new PrefField(visitID); // visitID value

      // The add order must follow the placeholders: the first ? is the item in the set clause, the
      // second the visit in the where clause. Swapping them writes each id into the other column.
      row.add(fieldItem);
      row.add(fieldVisit);

      return m_pDB.updateFields(strUpdate, row); 
   }

   public boolean find(int visitID, int itemID)
   {
      boolean success=false;
      // build statement
      String strSelect = " select $select from $table where $where ";

      String strFieldVisit=m_pDB.getDBFieldName("visit_id");
      String strFieldItem=m_pDB.getDBFieldName("item_id");
      String strFields=strFieldItem;
      PrefUtil.str_comma_cat(strFields, strFieldVisit);

      // The visit id is written straight into the SQL text. The query only has to report whether
      // any row comes back.
      String strWhere=strFieldVisit+" = "+Integer.toString(visitID);

      strSelect = PrefUtil.str_subst(strSelect, "$select", strFields);
      strSelect = PrefUtil.str_subst(strSelect, "$table", m_strTable);
      strSelect = PrefUtil.str_subst(strSelect, "$where", strWhere);

      // Only the first returned row is looked at, so success means at least one row exists for the
      // visit.
      PrefGetFieldsIterator it = m_pDB.getFields(strSelect,1);
      if (it != null){
			PrefField field = new PrefField();
			if (it.hasMoreRows()){
				success=true;
				it.getField(1-1,field);
			    itemID = field.getIntValue();
            }
      }

      return success;
   }
	   
	public boolean insert(int visitID, int itemID)
	{
		// build statement and add the parameters
		// such that they correspond w/ the insert in (*)
        String strInsert = " insert into $insert ( $fields ) values ( $values ) " ;
		String strFieldVisit = m_pDB.getDBFieldName("visit_id"); 
		String strFieldItem = m_pDB.getDBFieldName("item_id"); 
		String strFields = PrefUtil.str_comma_cat(strFieldItem, strFieldVisit);
		
		strInsert = PrefUtil.str_subst(strInsert,"$insert", m_strTable);
		strInsert = PrefUtil.str_subst(strInsert,"$fields", strFields);
		strInsert = PrefUtil.str_subst(strInsert,"$values", "?, ?");

		PrefRow row = new PrefRow();
		row.reserve(2);
		
		// (*) Parameters in sql statement must correspond to these in row
		PrefField fieldItem = new PrefField(itemID); // itemID value
		PrefField fieldVisit = new PrefField(visitID); // visitID value
		
		// Item first, then visit, matching the column order of strFields; the two value
		// placeholders take them in that order.
		row.add(fieldItem);
      row.add(fieldVisit);
		
		return m_pDB.updateFields(strInsert, row);		
   }

   public int getMinRatability(){
      Integer ratability = m_pDB.getMinFieldInt("item_data","ratability");
      // When item_data yields no ratability value, 0 is returned as the lower bound.
      return ratability == null ? 0:ratability;
   }

   public int getMaxRatability(){
      Integer ratability = m_pDB.getMaxFieldInt("item_data","ratability");
      // The upper bound falls back to 100, so an empty item_data gives callers the range 0..100.
      return ratability == null ? 100:ratability;
   }

}
