/*
 * Reads every row of the transaction-type table, whose physical name PrefDB maps from
 * "lps_trx_type", and turns each row into an LmTrxType. The constructor gets the shared PrefDB and
 * builds the select query once. getLmTrxTypeList then runs that query into the instance's results
 * set and maps the columns by position.
 */
package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.util.Vector;

/**
 * This class handles all the interaction with the database tables that store transaction type information.
 */

 
public class LmTrxTypeInfo
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Company, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Company 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, " +
		"duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	PrefDB m_pDB;
	PrefRowSet results = new PrefRowSet();
	PrefField field = new PrefField();
	PrefRow row=null;
	private String query = null;

public LmTrxTypeInfo() 
{
	super();
	
	this.m_pDB = PrefDB.getDB();
	this.query = "select * FROM " + m_pDB.getDBTableName("lps_trx_type");

}
/**
 * @return Vector: Each element will be an object of type com.ibm.wcp.analysis.likeminds.LmTrxType
 */
public Vector getLmTrxTypeList() {
	
	Vector trxTypeVector = null;


	
	// When getFields returns false, no Vector is created, so the method returns null rather than
	// an empty list, and callers must check for null.
	if (m_pDB.getFields(query, results))
	{
		trxTypeVector = new Vector();
		for (int j=0;j<results.getSize();j++)
		{
			row = results.getRow(j);

			LmTrxType trxType = new LmTrxType();
			// Columns are read by position 0 through 6, so the table's column order must match the
			// setter order: id, name, adjusted total, total, decay weight, mentor weight, flags.
			trxType.setId(row.getField(0).getIntValue());
			trxType.setName(row.getField(1).getStringValue());
			trxType.setAdjustedTotal(row.getField(2).getFloatValue());
			trxType.setTotal(row.getField(3).getFloatValue());
			trxType.setDecayWeight(row.getField(4).getDoubleValue());
			trxType.setMentorWeight(row.getField(5).getIntValue());
			trxType.setProcFlags(row.getField(6).getIntValue());

			trxTypeVector.add(trxType);

		}

	}

	return trxTypeVector;


}
}
