/*
 * Builds the list of transaction sets named in the db.applic.transaction.source setting and looks
 * them up by name or by position. Each set's id is its index in the list, and lookups that miss
 * fall back to the first set after a debug log. The static logDB_ keeps the database of the most
 * recent init so badXactionSetSpecHandler can log to it.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

public class PrefTransactionSetManager {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    ArrayList m_TransactionSets = new ArrayList();
    static PrefDB logDB_;

    /**
     * Returns true whether or not a database was there to log to.
     */
    public static boolean badXactionSetSpecHandler(String msg) {
        if (logDB_ != null)
            logDB_.logMessage(msg);

        return true;
    }

    public boolean init(PrefDB db) {
        String transactionSets =
                db.getStringConfigValue(
                        "db.applic.transaction.source"); //$NON-NLS-1$

        // A missing setting means the single set user_transaction; an empty setting leaves the
        // list empty and init returns false.
        if (transactionSets == null) {
            transactionSets = "user_transaction"; //$NON-NLS-1$
        }

        while (!transactionSets.equals("")) //$NON-NLS-1$
        {
            // Splits off one name per pass; names are trimmed, and a trailing comma adds no set
            // since the remainder becomes empty, while a,,b adds one with an empty name.
            int comma = transactionSets.indexOf(',');
            String value;

            if (comma != -1) {
                value = transactionSets.substring(0, comma);
                transactionSets =
                        transactionSets.substring(
                                comma + 1,
                                transactionSets.length());
            } else {
                value = transactionSets;
                transactionSets = ""; //$NON-NLS-1$
            }

            value = value.trim();

            PrefTransactionSetInfo pInfo = new PrefTransactionSetInfo();

            pInfo.init(db, m_TransactionSets.size(), value);
            m_TransactionSets.add(pInfo);
        }

        logDB_ = db;

        return m_TransactionSets.size() != 0;
    }

    public PrefTransactionSetInfo getInfo(String id) {
        if (id != null && !id.equals("")) //$NON-NLS-1$
        {
            for (int i = 0; i < m_TransactionSets.size(); i++) {
                if (id.equalsIgnoreCase(
                        ((PrefTransactionSetInfo) m_TransactionSets.get(i)).getName()))
                    return (PrefTransactionSetInfo) m_TransactionSets.get(i);
            }
        }

        String msg = "badTransactionSetSpec: " + id; //$NON-NLS-1$
        Logger.getLogger("Server").debug(msg); //$NON-NLS-1$

        // Falls back to the first set; this throws if init built none.
        return (PrefTransactionSetInfo) m_TransactionSets.get(0);
    }

    public PrefTransactionSetInfo getInfo(int id) {
        // Only ids past the end fall back to set 0; a negative id reaches ArrayList.get and
        // throws.
        if (id >= m_TransactionSets.size()) {
            String msg = "badTransactionSetSpec: " + id; //$NON-NLS-1$
            Logger.getLogger("Server").debug(msg); //$NON-NLS-1$

	        id = 0;
        }

	return (PrefTransactionSetInfo) m_TransactionSets.get(id);
    }

    public boolean isValid(String id) {
        if (id != null && !id.equals("")) //$NON-NLS-1$
        {
            for (int i = 0; i < m_TransactionSets.size(); i++) {
                if (id.equalsIgnoreCase(
                        ((PrefTransactionSetInfo) m_TransactionSets.get(i)).getName()))
                    return true;
            }
        }

        return false;
    }

    public int getNumSets() {
        return m_TransactionSets.size();
    }
}
