/*
 * Parses one delimited text record into a PrefRating or a PrefTransaction by pairing the
 * comma-separated field names in the config's format property, in order, with the values in the
 * record. Each name is mapped through m_formatCode to a type code by getFormatValueType, and a
 * switch in toRating or toTransaction parses the matching value into the output object. Custom and
 * temporary custom IDs are resolved through the PrefDB given at construction. Both methods hand
 * the user ID back through the IntContainer and return true only when both a user ID and an item
 * ID were found.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntContainer;
import com.ibm.wcp.runtime.feedback.lm.util.ObjectIntTable;

import java.util.Properties;
import java.util.StringTokenizer;

/** 
 * DataTranslator converts a delimited text record into a rating or a transaction,
 * using the comma separated field list given in the "format" property.
 */
public class DataTranslator extends PrefDataTranslator
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";   

	/**
	 * Maps each recognised format field name to one of the type codes below; it is filled only in
	 * the constructor and only read afterwards.
	 */
	ObjectIntTable	m_formatCode;
	
	// enum of value types
	static final int typeInvalid		= 0;
	static final int typeUserID			= 1;
	static final int typeCustomUserID	= 2;
	static final int typeItemID			= 3;
	static final int typeCustomItemID	= 4;
	static final int typeTrxID			= 5;
	static final int typeTimestamp		= 6;
	static final int typeTypeID			= 7;
	static final int typeTypeName		= 8;
	static final int typeValue			= 9;
	static final int typeAdjCount		= 10;
	static final int typeTempCustomUserID = 11;
	
	/** 
	 * Instantiate a new translator which will translate text data into generic objects based on the
	 * format field in the <i>config</i> object
	 * @param	name		name associated with this translator.
	 * @param	prefDB	prediction database object that will be used to help translate the data.
	 */
	public DataTranslator(String name, PrefDB prefDB)
	{
		super(name, prefDB);
		m_formatCode = new ObjectIntTable();
		m_formatCode.put("user_id", typeUserID);
		m_formatCode.put("item_id", typeItemID);
		m_formatCode.put("custom_user_id", typeCustomUserID);
		m_formatCode.put("custom_item_id", typeCustomItemID);
		m_formatCode.put("trx_id", typeTrxID);
 		// The names type and type_id both map to typeTypeID.
 		m_formatCode.put("type", typeTypeID);
		m_formatCode.put("type_id", typeTypeID);
		m_formatCode.put("type_name", typeTypeName);
		m_formatCode.put("timestamp", typeTimestamp);
		m_formatCode.put("value", typeValue);
		m_formatCode.put("adj_count", typeAdjCount);
		m_formatCode.put("temp_custom_user_id", typeTempCustomUserID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.wcp.runtime.feedback.lm.share.PrefDataTranslator#reinit()
	 */
	public boolean reinit()
	{
		// Format, delimiters and defaults are read from config on every call, so there is no
		// cached state to reload.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.wcp.runtime.feedback.lm.share.PrefDataTranslator#getInfo()
	 */
	public PrefTranslatorInfo getInfo()
	{
		return new PrefTranslatorInfo(
			"genericTranslator",
			"LikeMinds Generic Transaction Data Translator",
			"1",
			"0",
			"SUBST_BUILD_LABEL");
	}

	/**
	 * Translates the delimited <i>data</i> String to a Rating object.
	 * @return	true if the String was successfully translated.
	 */
	public boolean toRating(	int				scopeID,
								java.util.Properties			config,
								String								data,
								IntContainer						containerUserID,
								PrefRating							rating	)
	{
		// A value of -1 marks an ID that has not been found yet, and the result test at the end of
		// the method depends on it.
		int userID = -1;
		int itemID = -1;
		// User format configuration variables
		String format = config.getProperty("format");
		// With a missing or blank format nothing is parsed, both IDs stay -1, and the method
		// returns false.
		if (format != null && !format.trim().equals(""))
		{
			config.getProperty("defaults");

			// A missing or blank delimiter falls back to the pipe character.
			String delimiter = config.getProperty("delimiter");
			if (delimiter == null || delimiter.trim().equals(""))
				delimiter = "|";

			String line = data;

			StringTokenizer formatFields = new StringTokenizer(format, ",");
			// Only the first character of the delimiter is used, so a delimiter of ";," splits on
			// ";" alone. StringTokenizer merges runs of that character, so an empty field between
			// two delimiters yields no token and shifts later values onto the next format names.
			StringTokenizer dataFields = new StringTokenizer(line, delimiter.substring(0,1));
			String formatField, dataField;
			// The loop follows the format names, not the data. Extra data values are ignored, and
			// missing ones are read as an empty string. For example, format
			// "user_id,item_id,value" with data "12|345|4.8" gives user 12, item 345 and value 4,
			// and returns true.
			while (formatFields.hasMoreTokens())
			{
				formatField = formatFields.nextToken();
				formatField = formatField.trim();
				if (dataFields.hasMoreTokens())
					dataField = dataFields.nextToken();
				else
					dataField = "";
				dataField = dataField.trim();
				// Names that are not in m_formatCode, and in this method the transaction-only
				// names such as trx_id or timestamp, match no case here, so their value is
				// consumed and dropped.
				switch (getFormatValueType(formatField))
				{
					case typeUserID :
						if (!dataField.equals(""))
						{
							try
							{
								// A non-numeric value is ignored and keeps any earlier user ID.
								// When several user fields appear, the last one that resolves
								// wins.
								userID = Integer.parseInt(dataField);
							}
							catch (NumberFormatException e)
							{
							}
						}
						break;
					case typeCustomUserID :
						// When the property is missing or blank it defaults to "-", and only its
						// first character is passed to the lookup.
						String customUserIDDelim = config.getProperty("custom_userid_delimiter");
						if (customUserIDDelim == null || customUserIDDelim.trim().equals(""))
							customUserIDDelim = "-";
						Integer intObj = getDB().getLPSUserID(dataField, customUserIDDelim.charAt(0), true);
						if (intObj != null)
						{
							userID = intObj.intValue();
						}
						break;
					case typeItemID :
						if (!dataField.equals(""))
						{
							try
							{
								itemID = Integer.parseInt(dataField);
							}
							catch (NumberFormatException e)
							{
							}
							// This is called even when parsing failed, so the rating then holds -1
							// and the method returns false.
							rating.setItemID(itemID);
						}
						break;
					case typeCustomItemID :
						String customItemIDDelim = config.getProperty("custom_itemid_delimiter");
						if (customItemIDDelim == null || customItemIDDelim.trim().equals(""))
							customItemIDDelim = "-";
						intObj = getDB().getLPSItemID(dataField, customItemIDDelim.charAt(0), true);
						if (intObj != null)
						{
							itemID = intObj.intValue();
							rating.setItemID(itemID);
						}
						break;
					case typeValue :
						try
						{
							// The value is parsed as a double and truncated toward zero, so 4.8
							// gives 4 and -2.5 gives -2. An empty or non-numeric value leaves the
							// rating's value unchanged.
							rating.setValue(new PrefField((int)Double.parseDouble(dataField)));
						}
						catch (NumberFormatException e)
						{
						}
						break;
					case typeTempCustomUserID :
						// Temporary custom user IDs read the same custom_userid_delimiter property
						// as custom_user_id.
						String tempCustomUserIDDelim = config.getProperty("custom_userid_delimiter");
						if (tempCustomUserIDDelim == null || tempCustomUserIDDelim.trim().equals(""))
							tempCustomUserIDDelim = "-";
						intObj = getDB().getTempLPSUserID(dataField, tempCustomUserIDDelim.charAt(0), true);
						if (intObj != null)
						{
							userID = intObj.intValue();
						}
						break;
				}
			}
		}

		// The user ID and scope ID are set on every path, so a rejected record still carries -1
		// and the scope.
		rating.setUserID(userID);
		rating.setSetID(scopeID);

		containerUserID.value = userID;
		return (itemID != -1 && userID != -1);
	}

	/**
	 * Translates the delimited <i>data</i> String to a Transaction object.
	 * @param	scopeID		scope associated with this transaction
	 * @param	config		name,value properties used to help interpret the <i>data</i> String.
	 * @param	data		text record to be translated into a transaction.
	 * @param	containerUserID		used to return the User ID associated with the translated data record.
	 * @param	transaction	ouput parameter for returning of the resulting transaction.
	 * @return	true if the String was successfully translated.
	 */
	public boolean toTransaction(	int				scopeID,
									Properties				config,
									String						data,
									IntContainer				containerUserID,
									PrefTransaction				transaction )
	{
		// Only the type_name case writes this variable.
		int transactionType = 0;
		// These defaults of value 1.0 and adjusted count 1 stay in place unless the record has
		// value or adj_count fields that parse.
		transaction.setValue(1.0);
		transaction.setAdjustedCount(1);
		
		int userID = -1;
		int itemID = -1;
		// User format configuration variables
		String format = config.getProperty("format");
		if (format != null && !format.trim().equals(""))
		{
			config.getProperty("defaults");

			String delimiter = config.getProperty("delimiter");
			if (delimiter == null || delimiter.trim().equals(""))
				delimiter = "|";

			String line = data;

			StringTokenizer formatFields = new StringTokenizer(format, ",");
			StringTokenizer dataFields = new StringTokenizer(line, delimiter.substring(0,1));
			String formatField, dataField;
			// Parsing follows the same rules as in toRating; this switch adds cases for trx_id,
			// timestamp, type, type_name and adj_count, and passes the value through as a double.
			while (formatFields.hasMoreTokens())
			{
				formatField = formatFields.nextToken();
				formatField = formatField.trim();
				if (dataFields.hasMoreTokens())
					dataField = dataFields.nextToken();
				else
					dataField = "";
				dataField = dataField.trim();
				switch (getFormatValueType(formatField))
				{
					case typeUserID :
						if (!dataField.equals(""))
						{
							try
							{
								userID = Integer.parseInt(dataField);
							}
							catch (NumberFormatException e)
							{
							}
						}
						break;
					case typeCustomUserID :
						String customUserIDDelim = config.getProperty("custom_userid_delimiter");
						if (customUserIDDelim == null || customUserIDDelim.trim().equals(""))
							customUserIDDelim = "-";
						Integer intObj = getDB().getLPSUserID(dataField, customUserIDDelim.charAt(0), true);
						if (intObj != null)
						{
							userID = intObj.intValue();
						}
						break;
					case typeItemID :
						if (!dataField.equals(""))
						{
							try
							{
								itemID = Integer.parseInt(dataField);
							}
							catch (NumberFormatException e)
							{
							}
							// This is called even when parsing failed, so the transaction then
							// holds item -1 and the method returns false.
							transaction.setItemID(itemID);
						}
						break;
					case typeCustomItemID :
						String customItemIDDelim = config.getProperty("custom_itemid_delimiter");
						if (customItemIDDelim == null || customItemIDDelim.trim().equals(""))
							customItemIDDelim = "-";
						intObj = getDB().getLPSItemID(dataField, customItemIDDelim.charAt(0), true);
						if (intObj != null)
						{
							itemID = intObj.intValue();
							transaction.setItemID(itemID);
						}
						break;
					case typeTrxID :
						try
						{
							transaction.setID(Integer.parseInt(dataField));
						}
						catch (NumberFormatException e)
						{
						}
						break;
					case typeTimestamp :
						// An empty or unparsable timestamp falls back to the current time in
						// milliseconds. A format with no timestamp field leaves the timestamp
						// unset here.
						if (!dataField.equals(""))
						{
							try
							{
								transaction.setTimestamp(Long.parseLong(dataField));
							}
							catch (NumberFormatException e)
							{
								transaction.setTimestamp(System.currentTimeMillis());
							}
						}
						else
						{
							transaction.setTimestamp(System.currentTimeMillis());
						}
						break;
					case typeTypeID :
						try
						{
							transaction.setType(Integer.parseInt(dataField));
						}
						catch (NumberFormatException e)
						{
						}
						break;
					case typeTypeName :
						// The name is resolved through the scope's own transaction type set, so
						// the same name can give different type IDs for different scopeID values.
						transactionType = getDB().getTransactionTypeSet(scopeID).getID(dataField);
						transaction.setType(transactionType);
						break;
					case typeValue :
						try
						{
							transaction.setValue(Double.parseDouble(dataField));
						}
						catch (NumberFormatException e)
						{
						}
						break;
					case typeAdjCount:
						try
						{
							transaction.setAdjustedCount(Double.parseDouble(dataField));
						}
						catch (NumberFormatException e)
						{
						}
						break;
					case typeTempCustomUserID :
						String tempCustomUserIDDelim = config.getProperty("custom_userid_delimiter");
						if (tempCustomUserIDDelim == null || tempCustomUserIDDelim.trim().equals(""))
							tempCustomUserIDDelim = "-";
						intObj = getDB().getTempLPSUserID(dataField, tempCustomUserIDDelim.charAt(0), true);
						if (intObj != null)
						{
							userID = intObj.intValue();
						}
						break;
				}
			}
		}

		// The transaction itself is given no user ID or scope ID here; the caller receives the
		// user ID only through containerUserID.
		containerUserID.value = userID;
		return (itemID != -1 && userID != -1);
	}

	int getFormatValueType(String field)
	{
		// The lookup is exact and case-sensitive on the trimmed name, so "User_ID" yields
		// typeInvalid.
		if (m_formatCode.containsKey(field))
			return m_formatCode.get(field);
		return typeInvalid;
	}
}
