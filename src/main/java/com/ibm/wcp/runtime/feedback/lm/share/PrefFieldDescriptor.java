package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Describes one engine table column: its SQL and prediction types, size, updatability, precision
 * and scale.
 */
public class PrefFieldDescriptor {

	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-E76 and " +
	"5724-E77, (C) Copyright Northwind Corp. 2001, 2004 - All Rights reserved. US " +
	"Government Users Restricted Rights - Use, duplication or disclosure restricted " +
	"by GSA ADP Schedule Contract with Northwind Corp.";


	/**
	 *  constructor
	 */
	public PrefFieldDescriptor()
	{
		// The no-argument form leaves the table and name null.
		m_iPrefType = m_iNativeType = m_size = 0;
		m_updatable = false;
		m_iPrecision = 0;
		m_iScale = 0;
	}

	public PrefFieldDescriptor( String table, String name, int prefType, 
			int nativeType, int size, boolean updatable)
	{
		m_iPrefType = prefType;
		m_iNativeType = nativeType;
		m_size = size;
		m_tableName = table;
		m_name = name;
		m_updatable = updatable;
		// Precision and scale start at zero; set them afterwards with setPrecision and setScale.
		m_iPrecision = 0;
		m_iScale = 0;
	}

	public PrefFieldDescriptor( PrefFieldDescriptor column)
	{
		copy( column); 
	}

	/**
	 * Copies every field, including precision and scale.
	 */
	public void copy( PrefFieldDescriptor column)
	{
		m_iPrefType = column.m_iPrefType;
		m_iNativeType = column.m_iNativeType;
		m_size = column.m_size;
		m_tableName = column.m_tableName;
		m_name = column.m_name;
		m_updatable = column.m_updatable;
		m_iPrecision = column.m_iPrecision;
		m_iScale = column.m_iScale;
	}

	public String getTable()    
	{ 
		return m_tableName; 
	}

	public String getName()    
	{ 
		return m_name; 
	}

	public int getSize()    
	{ 
		return m_size; 
	}

	public int getSQLType()    
	{ 
		return m_iNativeType; 
	}

	public int getType()    
	{ 
		return m_iPrefType; 
	}

	public boolean isUpdatable()    
	{ 
		return m_updatable; 
	}

	public int getPrecision()    
	{ 
		return m_iPrecision; 
	}

	public void setPrecision(int precision)    
	{ 
		m_iPrecision = precision; 
	}

	public int getScale()    
	{ 
		return m_iScale; 
	}

	public void setScale(int scale)    
	{ 
		m_iScale = scale; 
	}

	// Fields

	// The engine table that contains the column
	String m_tableName;

	// The name of the column
	String m_name;

	// Item in the SQL_TYPE enumeration indicating how
	//  the data is represented in the SQL world
	int m_iNativeType;


	// Item in the DATA_TYPE enumeration indicating how
	//  the data is represented in the Prediction World
	int m_iPrefType;

	// Size of the column
	int m_size;

	// Indication of whether the column is readonly or if it can
	//  be updated by an external source.
	boolean m_updatable;

	// The precision of the column
	int m_iPrecision;

	// The scale associated with the column
	int m_iScale;
}
