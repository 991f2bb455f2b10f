/*
 * Runs a console smoke test against the shared PrefDB instance, calling each query helper with
 * fixed table names and printing what comes back. It reads single fields with getField, reads row
 * sets with getFields under different row limits and a where clause, and fetches min, max and
 * row-count aggregates. It finishes with a parameterized update. The same PrefField, PrefRowSet
 * and column array are reused across calls, so each printout reflects the most recent call that
 * filled them.
 */
package com.ibm.wcp.runtime.feedback.lm;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.util.Iterator;

public class LMTester {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";
	/**
	 * Constructor for LMTester.
	 */
	public LMTester() {
		super();
	}

	public static void main(String[] args) {
		
		// check out getField()
		
		String[] cols = new String[10];
		
		PrefField tField = new PrefField();
		PrefRow tRow = new PrefRow();
		PrefRowSet tRowSet = new PrefRowSet();
		PrefDB db;
		
		System.out.println("Hello");
		db = PrefDB.getDB();
		
		String table = "lps_user_rating";
		String colList = "user_id, item_id";
		String where = "item_id = 4113";
		
		// The same where clause is queried first with two columns and then with one, so the two
		// printed tField values show how getField treats a multi-column list.
		boolean ok = db.getField(table, colList, where, tField);
		System.out.println("Called getField with multiple columns, result: " +
				ok + " value: " + tField);
		
		colList = "user_id";
		
		ok = db.getField(table, colList, where, tField);
		System.out.println("Called getField with single column, result: " +
						ok + " value: " + tField);
		
		// check out getFields
					
		table = "lps_genre_data";
		where = "";
		cols[0] = "genre_id";
		cols[1] = "label";
		cols[2] = "image";
		int numCols = 8;
		int maxRows = 10;
		
		ok = db.getFields(table, where, cols, numCols, tRowSet, maxRows);
		System.out.println("called getFields with 10 max rows, result:" +
					ok + " got back " + tRowSet.getSize());
		// Each row is printed as index: value pairs, one row per line.
		Iterator it = tRowSet.getRows();

		while (it.hasNext() == true) {
			
			tRow = (PrefRow) it.next();
			for (int i = 0; i < tRow.getSize(); i++) {
				
				System.out.print(i + ": " + tRow.getField(i) + " ");
				
			}
			
			System.out.println();
		}
		
		// The identical query is repeated with -1 in place of 10 so the two printed row counts can
		// be compared.
		maxRows = -1;
		
		ok = db.getFields(table, where, cols, numCols, tRowSet, maxRows);
		System.out.println("called getFields with -1 max rows, result:" +
					ok + " got back " + tRowSet.getSize());
		
		it = tRowSet.getRows();

		while (it.hasNext() == true) {
			
			tRow = (PrefRow) it.next();
			for (int i = 0; i < tRow.getSize(); i++) {
				
				System.out.print(i + ": " + tRow.getField(i) + " ");
			}
			
			System.out.println();
		}
		
		// test putting a where clause in
		
		table = "lps_user_data";
		where = "user_id = " + 76;
		// Passes "*" as the only column entry, with numCols set to 1 to match.
		cols[0] = "*";
		numCols = 1;
		maxRows = -1;
		
		ok = db.getFields(table, where, cols, numCols, tRowSet, maxRows);
		System.out.println("called getFields with -1 max rows and where clause, result:" +
					ok + " got back " + tRowSet.getSize());
	
		it = tRowSet.getRows();

		while (it.hasNext() == true) {
			
			tRow = (PrefRow) it.next();
			for (int i = 0; i < tRow.getSize(); i++) {
				
				System.out.print(i + ": " + tRow.getField(i) + " ");
				
			}
			
			System.out.println();
		}				
		
		// test putting in the min and max ids
		
		String aggTable = "lps_item_data";
		String colName = "year";
		where = "";
		Integer val;
		
		val = db.getMinFieldInt(aggTable, colName, where);		
		System.out.println("got minimum from " + aggTable + " result: " +
						ok + " value " + val);
		
		val = db.getMaxFieldInt(aggTable, colName, where);		
		System.out.println("got max from " + aggTable + " result: " +
						ok + " value " + val);
		
		// getNumRows takes the where clause first and the table name second, the reverse of the
		// other helpers here.
		val = db.getNumRows(where, "lps_trx_mentor");
		System.out.println("got count from lps_trx_mentor result: " +
						ok + " value " + val);
		
		// test an update
		
		String sqlStr = "update lps_user_data set time_stamp =  " +
			"?" + ", num_item =  " +
			"?" + " where  user_id = " +
			"?";
			
		PrefRow tableRow = new PrefRow();		
		// Fields are added in the order of the three ? placeholders: time_stamp gets the current
		// millisecond time, num_item gets 24 and user_id gets 321, so the row for user 321 is the
		// one targeted.
		tableRow.add(new PrefField(System.currentTimeMillis()));
		tableRow.add(new PrefField(24L));
		tableRow.add(new PrefField(321L));		
		
		db.updateFields(sqlStr, tableRow);

	}
}
