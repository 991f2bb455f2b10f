/*
 * Walks a PrefRowSet one row at a time. hasMoreRows both tests and advances, storing the next row
 * in currentRow, and getRow and getField read only that stored row. So hasMoreRows must be called
 * before the first read, and the readers return false before it and after the rows run out.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.util.Iterator;

public class LocalGetFieldsIterator implements PrefGetFieldsIterator
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, (C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

	// variables
	PrefRowSet results;
	Iterator iter;
	PrefRow currentRow;

	public LocalGetFieldsIterator(PrefRowSet results)
	{
		currentRow = null;
		this.results = results;
		iter = results.getRows();
	}

	public boolean hasMoreRows()
	{
		if (iter.hasNext())
		{
			currentRow = (PrefRow) iter.next();
			return true;
		}
		// Clearing the row here makes later getRow and getField calls fail instead of returning
		// the last row again.
		currentRow = null;
		return false;
	}

	public int getNumCols()
	{
		return results.getNumResultCols();
	}

	public boolean getRow(PrefRow row)
	{
		if (currentRow != null)
		{
			row.setRow(currentRow);
			return true;
		}
		return false;
	}

	public boolean getField(int pos, PrefField f)
	{
		if (currentRow == null)
			return false;

		// pos goes straight to PrefRow.getField with no range check of its own.
		f.setValue(currentRow.getField(pos));
		return true;
	}
}
