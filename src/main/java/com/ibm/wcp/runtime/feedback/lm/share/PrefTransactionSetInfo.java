/*
 * Describes one named transaction set and reads its settings from PrefDB under keys prefixed with
 * the set's name, such as name.table or name.prescreen. init must run first: it stores the
 * database, id and name, builds the type set and fills the prescreen ids from the comma-separated
 * prescreen setting. Missing settings fall back to fixed defaults, and m_data holds strings keyed
 * by int id, written through setData.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntSet;

import java.util.StringTokenizer;

public class PrefTransactionSetInfo
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public PrefTransactionSetInfo()
    {
        m_lID = 0;
        m_strName = "";
        m_pDB = null;
        m_pTrxTypeSet = null;
        m_prescreenTypes = new IntSet();
        m_data = new IntObjectTable();
    };
    /**
     * Copies share the same type set, prescreen set and data table objects, so a change through
     * one copy shows in the other.
     */
    public PrefTransactionSetInfo(PrefTransactionSetInfo pSet) {
 		m_lID = pSet.m_lID;
		m_strName = pSet.m_strName;
    	m_pDB = pSet.m_pDB;
		m_pTrxTypeSet = pSet.m_pTrxTypeSet;
    	m_prescreenTypes = pSet.m_prescreenTypes;
    	m_data = pSet.m_data;
    }

    public String                   getName()
    {
        return m_strName;
    }
    public PrefDB                   getDB()
    {
        return m_pDB;
    }
    public boolean                  init(PrefDB pDB, int id, String name)
    {
        m_pDB = pDB;
        m_lID = id;
        m_strName = name;
        getScreenSet();
        return true;
    }
    public boolean                  allowMultipleXactions()
    {
        // Only a value of true, in any letter case, enables this; a missing or other value gives
        // false.
        String value = getStringAttr("allow.multiple.xactions");
        if (value == null)
            return false;
        return value.equalsIgnoreCase("true");
    }
    public boolean                  prescreen(int trxTypeID)
    {
        return m_prescreenTypes.contains(trxTypeID);
    }
    public boolean                  prescreen(String xactionType)
    {
        return prescreen(m_pTrxTypeSet.getID(xactionType));
    }
    /**
     * Built on first use and then kept for later calls.
     */
    public PrefTransactionTypeSet   getTypeSet()
    {
        if (m_pTrxTypeSet == null)
        {
            m_pTrxTypeSet = new PrefTrxTypeSet(this);
            m_pTrxTypeSet.init();
        }
        return m_pTrxTypeSet;
    }
    public int                      getID()
    {
        return m_lID;
    }

    /**
     * Without a name.table setting the logical table user_transaction is used; either way PrefDB
     * maps it to the real table name.
     */
    public String                   getTableName()
    {
        String table = m_pDB.getStringConfigValue(m_strName + ".table");
        if (table == null)
            table = "user_transaction";
        return m_pDB.getDBTableName(table);
    }
    public String                   getTranslator()
    {
        String translator = m_pDB.getStringConfigValue(m_strName + ".translator");
        if (translator == null)
            translator = "defTranslator";
        return translator;
    }
    public String                   getFilters()
    {
        String filters = m_pDB.getStringConfigValue(m_strName + ".filter");
        if (filters == null)
            filters = "defFilter";
        return filters;
    }
    /**
     * The set attribute of the same name may rename the field, so an attribute userid set to uid
     * maps field userid to uid before PrefDB resolves it.
     */
    public String                   getFieldName(String name)
    {
        String field = getStringAttr(name);
        if (field == null)
            field = name;
        return m_pDB.getDBFieldName(field);
    }
    /**
     * Keys are the set name, a dot and the attribute, so attribute prescreen of set
     * user_transaction reads user_transaction.prescreen.
     */
    public String                   getStringAttr(String name)
    {
        return m_pDB.getStringConfigValue(m_strName + "." + name);
    }
    public Integer                  getIntAttr(String name)
    {
        return m_pDB.getIntConfigValue(m_strName + "." + name);
    }
    public Double                   getDoubleAttr(String name)
    {
        return m_pDB.getDoubleConfigValue(m_strName + "." + name);
    }

    public static final int         ERROR_ID = -1;

    private void                    getScreenSet()
    {
        // Ensures m_pTrxTypeSet exists before the loop below resolves type names through it.
        getTypeSet();
        String screen = getStringAttr("prescreen");
        if (screen == null)
            screen = "";
        // An empty or missing setting yields no tokens. Tokens are not trimmed, so a space after a
        // comma stays part of the type name.
        StringTokenizer tokenizer = new StringTokenizer(screen, ",");
        while (tokenizer.hasMoreTokens())
        {
            String type = tokenizer.nextToken();
            m_prescreenTypes.add(m_pTrxTypeSet.getID(type));
        }
    }

    int                             m_lID;
    String                          m_strName;
    PrefDB                          m_pDB;
    PrefTrxTypeSet                  m_pTrxTypeSet;
    IntSet                          m_prescreenTypes;
    IntObjectTable                  m_data;

    public String                   getData(int regID)
    {
        return (String) m_data.get(regID);
    }
    public boolean                  setData(int regID, String data)
    {
        m_data.put(regID, data);
        return true;
    }
}
