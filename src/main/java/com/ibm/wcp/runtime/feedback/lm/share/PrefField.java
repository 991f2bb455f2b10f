/*
 * Holds one value as an Object together with a java.sql.Types code that each setValue overload
 * picks. The typed getters convert whatever is stored: Numbers by narrowing, dates to epoch
 * milliseconds, and Strings by parsing. A null value, an unsupported type or a failed parse gives
 * zero or the epoch. lessThan chooses its comparison from this field's type code and converts the
 * other field with the matching getter.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class PrefField {

	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-E76 and " +
	"5724-E77, (C) Copyright Northwind Corp. 2001, 2004 - All Rights reserved. US " +
	"Government Users Restricted Rights - Use, duplication or disclosure restricted " +
	"by GSA ADP Schedule Contract with Northwind Corp.";


	/**
	 *  constructor
	 */
	public PrefField() {}
	public PrefField(PrefField value)		{ setValue( value);	}
	public PrefField(ArrayList value)		{ setValue( value);	}
	public PrefField(BigDecimal value)  	{ setValue( value);	}
	public PrefField(double value)			{ setValue( value);	}
	public PrefField(float value)			{ setValue( value);	}
	/**
	 * An int argument resolves to this constructor by widening, so new PrefField(5) stores Long 5
	 * with type INTEGER. A byte argument goes to the short constructor.
	 */
	public PrefField(long value)			{ setValue( value);	}
	public PrefField(short value)			{ setValue( value);	}
	public PrefField(char value)			{ setValue( value);	}
	public PrefField(Date value)			{ setValue( value);	}
	public PrefField(Time value)			{ setValue( value);	}
	public PrefField(Timestamp value)		{ setValue( value);	}
	public PrefField(String value)			{ setValue( value);	}

	/**
	 * Returns null for any value that is not an ArrayList.
	 */
	public ArrayList getArrayValue()
	{
		if( value != null && value instanceof ArrayList )
			return ((ArrayList)value);
		else
			return null;
	}
	public String getStringValue()
	{
		String strValue;
		// A null value reads as an empty string rather than throwing.
		if( value == null)
			strValue = "";
		else
			strValue = value.toString();
		return strValue;
	}

	public String toString()
	{
		return getStringValue();
	}

	public BigDecimal getBigDecimalValue()
	{
		// Goes through doubleValue for any Number, so a Long above 2^53 loses precision. A Date
		// becomes its epoch milliseconds.
		BigDecimal value = new BigDecimal(0);
		if( this.value != null)
			if( this.value instanceof BigDecimal)
				value = (BigDecimal)this.value;
			else if( this.value instanceof java.lang.Number)
				value = new BigDecimal(((Number)this.value).doubleValue());
			else if( this.value instanceof java.util.Date)
				value = new BigDecimal((double) 
						((java.util.Date)this.value).getTime());
			else if( this.value instanceof java.lang.String) {
				double dTemp = 0;
				try {
					dTemp = Double.parseDouble((String)this.value);
				} catch( NumberFormatException e)                {}
				value = new BigDecimal( dTemp);
			}
		return value;
	}

	public double getDoubleValue()
	{
		double value = (double)0;
		if( this.value != null)
			if( this.value instanceof java.lang.Number)
				value = ((Number)this.value).doubleValue();
			else if( this.value instanceof java.util.Date)
				value = (double)
				((java.util.Date)this.value).getTime();
			else if( this.value instanceof java.lang.String) {
				double dTemp = 0;
				try {
					dTemp = Double.parseDouble((String)this.value);
				} catch( NumberFormatException e)                {}
				value = dTemp;
			}
		return value;
	}

	public short getShortValue()
	{
		short value = (short)0;
		if( this.value != null)
			if( this.value instanceof java.lang.Number)
				value = ((Number)this.value).shortValue();
			else if( this.value instanceof java.util.Date)
				value = (short)
				((java.util.Date)this.value).getTime();
			else if( this.value instanceof java.lang.String) {
				short sTemp = 0;
				try {
					// Short.parseShort rejects decimals, so "3.5" gives 0.
					sTemp = Short.parseShort((String)this.value);
				} catch( NumberFormatException e)                {}
				value = sTemp;
			}
		return value;
	}

	public long getLongValue()
	{
		long value = 0L;
		if( this.value != null)
			if( this.value instanceof java.lang.Number)
				value = ((Number)this.value).longValue();
			else if( this.value instanceof java.util.Date)
				value = ((java.util.Date)this.value).getTime();
			else if( this.value instanceof java.lang.String) {
				long lTemp = 0L;
				try {
					// Long.parseLong rejects "12.0", so that string gives 0 here while
					// getDoubleValue gives 12.0.
					lTemp = Long.parseLong((String)this.value);
				} catch( NumberFormatException e)                {}
				value = lTemp;
			}
		return value;
	}

	public float getFloatValue()
	{
		float value = (float)0;
		if( this.value != null)
			if( this.value instanceof java.lang.Number)
				value = ((Number)this.value).floatValue();
			else if( this.value instanceof java.util.Date)
				value = (float)
				((java.util.Date)this.value).getTime();
			else if( this.value instanceof java.lang.String) {
				float fTemp = 0;
				try {
					fTemp = Float.parseFloat((String)this.value);
				} catch( NumberFormatException e)                {}
				value = fTemp;
			}
		return value;
	}

	public int getIntValue()
	{
		int value = 0;
		if( this.value != null)
			if( this.value instanceof java.lang.Number)
				value = ((Number)this.value).intValue();
			else if( this.value instanceof java.util.Date)
				value = (int)
				((java.util.Date)this.value).getTime();
			else if( this.value instanceof java.lang.String) {
				int iTemp = 0;
				try {
					iTemp = Integer.parseInt((String)this.value);
				} catch( NumberFormatException e)                {}
				value = iTemp;
			}
		return value;
	}

	public Date getDateValue()
	{
		Date value = new Date(0);
		// No branch handles a plain java.util.Date, so one reads as the epoch. A Time also maps to
		// the epoch because it carries no date part.
		if( this.value != null)
			if( this.value instanceof java.sql.Date)
				value = (Date)this.value;
			else if( this.value instanceof java.sql.Time)
				value = new Date(0);
			else if( this.value instanceof java.sql.Timestamp)
				value = new Date( ((Timestamp)this.value).getTime());
			else if( this.value instanceof java.lang.Number)
				value = new Date( ((Number)this.value).longValue());
			else if( this.value instanceof java.lang.String) {
				long lTemp = 0;
				try {
					lTemp = Long.parseLong((String)this.value);
				} catch( NumberFormatException e)                {}
				value = new Date( lTemp);           
			}
		return value;
	}

	public Time getTimeValue()
	{
		Time value = new Time(0);
		// The mirror of getDateValue: a java.sql.Date carries no time of day, so it maps to
		// Time(0).
		if( this.value != null)
			if( this.value instanceof java.sql.Time)
				value = (Time)this.value;
			else if( this.value instanceof java.sql.Date)
				value = new Time(0);
			else if( this.value instanceof java.sql.Timestamp)
				value = new Time( ((Timestamp)this.value).getTime());
			else if( this.value instanceof java.lang.Number)
				value = new Time( ((Number)this.value).longValue());
			else if( this.value instanceof java.lang.String) {
				long lTemp = 0;
				try {
					lTemp = Long.parseLong((String)this.value);
				} catch( NumberFormatException e)                {}
				value = new Time( lTemp);           
			}
		return value;
	}

	public Timestamp getTimestampValue()
	{
		Timestamp value = new Timestamp(0);
		// Timestamp is tested first. A Date or Time keeps its milliseconds, and a String must hold
		// an integer millisecond count.
		if( this.value != null)
			if( this.value instanceof java.sql.Timestamp)
				value = (Timestamp)this.value;
			else if( this.value instanceof java.sql.Date)
				value = new Timestamp(((Date)this.value).getTime());
			else if( this.value instanceof java.sql.Time)
				value = new Timestamp( ((Time)this.value).getTime());
			else if( this.value instanceof java.lang.Number)
				value = new Timestamp( ((Number)this.value).longValue());
			else if( this.value instanceof java.lang.String) {
				long lTemp = 0;
				try {
					lTemp = Long.parseLong((String)this.value);
				} catch( NumberFormatException e)                {}
				value = new Timestamp( lTemp);           
			}
		return value;
	}

	public Object getValue()         { return value; }

	public void setValue( ArrayList value)
	{
		// BigDecimal, double, short and long are tagged BIGINT, DECIMAL, TINYINT and INTEGER in
		// the setters below. lessThan relies on exactly these codes.
		type = java.sql.Types.ARRAY; this.value = value; 
	}
	public void setValue( BigDecimal value)
	{
		type = java.sql.Types.BIGINT; this.value = value; 
	}
	public void setValue( double value)
	{
		type = java.sql.Types.DECIMAL; this.value = new Double(value); 
	}
	public void setValue( short value)
	{
		type = java.sql.Types.TINYINT; this.value = new Short(value); 
	}
	public void setValue( long value)
	{
		type = java.sql.Types.INTEGER; this.value = new Long(value); 
	}
	public void setValue( float value)
	{
		type = java.sql.Types.FLOAT; this.value = new Float(value); 
	}
	public void setValue( Date value)
	{
		type = java.sql.Types.DATE; this.value = value; 
	}
	public void setValue( Time value)
	{
		type = java.sql.Types.TIME; this.value = value; 
	}
	public void setValue( String value)
	{
		type = java.sql.Types.CHAR; this.value = value; 
	}
	public void setValue( char value)
	{
		// A char is stored as a one-character String with type CHAR, so 'a' and "a" behave the
		// same in getters, lessThan and equals.
		type = java.sql.Types.CHAR; this.value = String.valueOf(value); 
	}
	public void setValue( Timestamp value)
	{
		type = java.sql.Types.TIMESTAMP; this.value = value; 
	}
	public void setValue( PrefField value)
	{
		// Shares the same value object rather than copying it. A null argument throws
		// NullPointerException.
		type = value.type; this.value = value.value; 
	}
	public int getType()
	{
		return type;
	}
	public boolean isNumeric()
	{
		boolean bNumeric = true;
		// Dates count as numeric because every numeric getter converts them to milliseconds.
		// Strings never count as numeric, even when they parse.
		if( value == null)
			bNumeric = false;
		else if( value instanceof java.lang.Number)
			bNumeric = true;
		else if( value instanceof java.util.Date)
			bNumeric = true;
		else
			bNumeric = false;
		return bNumeric;
	}

	public boolean isNull()
	{
		boolean bNull = false;
		// java.sql.Types.NULL is 0, so a field from the no-argument constructor, whose type stays
		// 0, is null here. setValue with a null reference is also null here because of the value
		// check.
		if( value == null)
			bNull = true;
		else if( type == java.sql.Types.NULL)
			bNull = true;
		return bNull;
	}

	public boolean isTime()
	{
		// True for java.sql Date, Time and Timestamp, since all of them extend java.util.Date.
		// False for null.
		return (value instanceof java.util.Date);
	}

	public void copy(PrefField field)
	{
		this.type = field.type;
		this.value = field.value;
	}

	public boolean lessThan(PrefField field)
	{
		boolean result = false;

		// Types with no case, such as ARRAY or NULL, always give false. Example: a long 5
		// (INTEGER) against the String "7" parses 7 and returns true.
		switch( type) {
		case java.sql.Types.CHAR :
			// Compares text, so "10" is less than "9".
			result = (getStringValue().compareTo(field.getStringValue()) < 0);
			break;
		case java.sql.Types.BIGINT:
			result = (getBigDecimalValue().compareTo(field.getBigDecimalValue()) < 0);
			break;
		case java.sql.Types.DECIMAL :
			result = (getDoubleValue() < field.getDoubleValue());
			break;
		case java.sql.Types.TINYINT :
			result = (getShortValue() < field.getShortValue());
			break;
		case java.sql.Types.INTEGER :
			result = (getLongValue() < field.getLongValue());
			break;
		case java.sql.Types.FLOAT :
			result = (getFloatValue() < field.getFloatValue());
			break;
		case java.sql.Types.DATE :
			result = getDateValue().before(field.getDateValue());
			break;
		case java.sql.Types.TIME :
			result = getTimeValue().before(field.getTimeValue());
			break;
		case java.sql.Types.TIMESTAMP :
			result = getTimestampValue().before(field.getTimestampValue());
			break;
		}
		return result;
	}

	/**
	 * Overloads rather than overrides Object.equals, so hash-based collections still compare by
	 * identity. The type codes are ignored, yet Long 5 and Double 5.0 differ because Long.equals
	 * requires a Long. A null argument throws.
	 */
	public boolean equals(PrefField field)
	{
		if( value == null && field.value == null)
			return true;
		else if( value == null)
			return false;
		else    
			return( value.equals( field.value));
	}

	/**
	 * A java.sql.Types code set only by setValue and copy. It stays 0 until one of them runs.
	 */
	int type;
	Object value;
}
