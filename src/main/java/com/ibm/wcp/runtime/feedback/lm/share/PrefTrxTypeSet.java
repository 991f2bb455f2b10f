package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;

/**
 * Holds the transaction types read from the type table, keyed by type ID.
 */
public class PrefTrxTypeSet implements PrefTransactionTypeSet {

 private static final String COPYRIGHT =
                    "Licensed Materials - Property of Example Corp. - All Rights reserved.";
	/**
	 * Shared by all instances and returned by getType for an unknown ID, so callers always get a
	 * non-null type.
	 */
	static PrefTransactionType errorDummy =
		new PrefTransactionType();

	IntObjectTable m_trxTypeInfo = new IntObjectTable();
	PrefTransactionSetInfo m_setInfo;

	public PrefTrxTypeSet(PrefTransactionSetInfo setInfo) {
		m_setInfo = setInfo;
	}

	/**
	 * Loads every row of the type table into m_trxTypeInfo. When the database is not connected the
	 * set stays empty.
	 */
	public void init() {
		// check DB
		if (!m_setInfo.getDB().isConnected())
			return;
		PrefRowSet rs = new PrefRowSet();
		String[] fieldNames = new String[] {
			"type_name",
			"type_id",
			"decay_weight",
			"mentor_weight",
			"proc_flags",
			"" };
		// The table name comes from the "<set name>.type" config value and falls back to
		// "trx_type" when it is unset.
		String tableName = m_setInfo.getDB().getStringConfigValue(m_setInfo.getName() + ".type");
		if(tableName == null) tableName = "trx_type";
		// Reads the first 5 names in fieldNames. As in PrefUser, a row count of -1 asks for all
		// rows.
		if (m_setInfo.getDB().getFields(tableName, "", fieldNames, 5, rs, -1)) {
			for (int r = 0; r < rs.getSize(); ++r) {

				PrefRow pr = rs.getRow(r);
				String name = pr.getField(0).getStringValue();
				name = name.trim();
				name.toLowerCase(Locale.ENGLISH);

				// get the id
				int id = pr.getField(1).getIntValue();

				// decay weight
				double decay = pr.getField(2).getDoubleValue();
				// Decay is clamped to [0, 1]; for example 1.4 becomes 1.0 and -0.2 becomes 0.
				if (1.0 < decay)
					decay = 1.0;
				if (0 > decay)
					decay = 0;
					
				// mentor weight
				double mentor = pr.getField(3).getDoubleValue();
				// Mentor weight has only a lower bound of 0, so values above 1 are kept.
				if (0 > mentor)
					mentor = 0;

				short flags = pr.getField(4).getShortValue();
				m_trxTypeInfo.put(
					id,
					new PrefTransactionType(name, id, decay, mentor, flags));
			}
		} else {
			Object[] parms = { m_setInfo.getName()};
			Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_TRXTYPESET_INFO_LOAD_FAILED),parms));
		}
	}

	public boolean isValid(int id) {
		return (m_trxTypeInfo.get(id) != null);
	}

	public int getSize() {
		return m_trxTypeInfo.size();
	}

	public String getName(int id) {
		PrefTransactionType type = (PrefTransactionType) m_trxTypeInfo.get(id);
		if (type != null)
			return type.getName();
		else
			return "";
	}

	/** Get the PrefTransactionType object for a given ID
	 * @param id
	 * @return PrefTransactionType object
	 */
	public PrefTransactionType getType(int id) {
		PrefTransactionType type = (PrefTransactionType) m_trxTypeInfo.get(id);
		if (type != null)
			return type;
		return errorDummy;
	}

	/** Get the adjusted total of a transaction type, or the sum over all types when type is -1
	 * @param type
	 * @return totalCount
	 */
	public double getAdjTotal(int type) {
                      
		// The logical column name is mapped through the set info before any reads.
		String fieldName = m_setInfo.getFieldName("type_adj_total");
		if (type != -1) {
			PrefTransactionType trxType =
				(PrefTransactionType) m_trxTypeInfo.get(type);

			if (trxType != null)
				{
					PrefField field = new PrefField();
				getData(trxType.getName(), fieldName, field);
				double total = field.getDoubleValue();
				return total;
					
				}
			else
			Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_TRXTYPESET_ACTIVITY_NOT_FOUND));
			// An unknown type logs an error and yields 0.
			return 0;
		} else {
			PrefField field = new PrefField();
			double total = 0.0;
			// A type of -1 sums the column over every loaded type. The same PrefField is reused,
			// so each read overwrites the previous value.
			for (Iterator it = m_trxTypeInfo.values(); it.hasNext();) {
				PrefTransactionType trxType =
					(PrefTransactionType) it.next();
				getData(trxType.getName(), fieldName, field);
				total += field.getDoubleValue();
			}
			return total;
		}
	}

	/** Get the ID of a transaction type by name
	 * @param name
	 * @return the type's ID, or -1 if not found
	 */
	public int getID(String name) {
		// Linear scan with a case-insensitive compare. Returns the first match in iteration order,
		// or -1.
		for (Iterator it = m_trxTypeInfo.values(); it.hasNext();) {
			PrefTransactionType trxType = (PrefTransactionType) it.next();
			if (name.equalsIgnoreCase(trxType.getName()))
				return trxType.getID();
		}
		return -1;

	}

	/** Adjust the count of the transaction
	 * post: The decay factor is applied between the timestamp of the
	 *       transaction and the current time.
	 *
	 * @param trx
	 */
	public void adjustCount(PrefTransaction trx) {
		// An unknown activity ID gets errorDummy, so its default weights drive the decay.
		PrefTransactionType type = getType(trx.getActivityID());

		trx.setAdjustedCount(
			type.decayValue(
				trx.getAdjustedCount(), trx.getTimeStamp()));
		// The timestamp is reset to now after decaying, so the next adjustment decays only from
		// this point.
		trx.setTimestamp(System.currentTimeMillis());
	}

	/** Get data for the indexed transaction type
	 * @param index
	 * @param name
	 * @param field
	 * @return true on success or false otherwise
	 */
	public boolean getData(int index, String name, PrefField field) {
		// Maps the ID to a name, which the name overload maps back to an ID. An unknown index
		// gives "", which is then looked up by name.
		return getData(getName(index), name, field);
	}

	/** Set data for the indexed transaction type
	 * @param index
	 * @param name
	 * @param newData
	 * @return true on success or false otherwise
	 */
	public boolean setData(int index, String name, PrefField newData) {
		return setData(getName(index), name, newData);
	}

	/** Get data for a given transaction type
	 * @param siteName
	 * @param name
	 * @param field
	 * @return true on success or false otherwise
	 */
	public boolean getData(String siteName, String name, PrefField field) {
		String tableName = m_setInfo.getDB().getStringConfigValue(m_setInfo.getName() + ".type");
		if(tableName == null) tableName = "trx_type";
		// The row is then selected by the stored type name, not by siteName as passed, so a
		// difference in case in siteName still finds the row.
		int id = getID(siteName);

		PrefTransactionType type = (PrefTransactionType) m_trxTypeInfo.get(id);
		if (null == type)
			return false;
		String condition[] = new String[1];
		condition[0] =
			m_setInfo.getDB().getDBFieldName("type_name") 
			+ " = '"
			+ type.getName()
			+ "' ";
		return m_setInfo.getDB().getField(tableName, name, condition[0],field);
	}

	/** Set data for the given transaction type
	 * @param siteName
	 * @param name
	 * @param newData
	 * @return true on success or false otherwise
	 */
	public boolean setData(String siteName, String name, PrefField newData) {
		String tableName = m_setInfo.getDB().getStringConfigValue(m_setInfo.getName() + ".type");
		if(tableName == null) tableName = "trx_type";
		int id = getID(siteName);
		String siteFieldName = "type_name";
		PrefTransactionType trxType =
			(PrefTransactionType) m_trxTypeInfo.get(id);
		if (null == trxType)
			return false;
		String condition[] = new String[1];
		condition[0] =
			m_setInfo.getDB().getDBFieldName(siteFieldName)
				+ " = '"
				+ trxType.getName()
				+ "' ";
		return m_setInfo.getDB().setField(
			tableName,
			name,
			condition[0],
			newData);
	}
}
