/*
 * Caches transaction filters by name and builds each one the first time it is asked for. A load
 * maps the filter name to a type through the name.type setting, the type to a class name through
 * type.server, and hands that to PrefTransactionFilter.createFilter with the shared PrefDB. Every
 * access to the filter map goes through m_mutex.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.HashMap;

public class PrefTransactionFilterManager {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    PrefDB m_pDB;
    HashMap m_filters = new HashMap();
    Object m_mutex = new Object();

    public PrefTransactionFilterManager(PrefDB db) {
        m_pDB = db;
    }

    public PrefDB getDB() {
        return m_pDB;
    }

    /**
     * The lookup and the load both run under m_mutex, so two threads asking through getFilter for
     * the same missing filter never both create it.
     */
    public PrefTransactionFilter getFilter(String filterName) {
        PrefTransactionFilter filter = null;
        synchronized (m_mutex) {
            filter = (PrefTransactionFilter) m_filters.get(filterName);

            if (filter == null) {
                if (loadFilter(filterName)) {
                    filter = (PrefTransactionFilter) m_filters.get(filterName);
                }
            }
        }
        return filter;
    }

    /**
     * For example, name f1 with no f1.type setting uses type f1, then reads f1.server, and without
     * it falls back to DEF_FILTER_CLASS, which createFilter maps to its built-in default filter.
     */
    boolean loadFilter(String filterName) {
        String type = getDB().getStringConfigValue(filterName + ".type"); //$NON-NLS-1$

        if (type == null) {
            type = filterName;
        }

        String filterServer =
                getDB().getStringConfigValue(type + ".server"); //$NON-NLS-1$

        if (filterServer == null) {
            filterServer = DEF_FILTER_CLASS;
        }

        PrefTransactionFilter filter =
                PrefTransactionFilter.createFilter(filterServer, filterName, getDB());

        // A failed creation is logged and not cached, so the next getFilter call tries again.
        if (filter == null) {
            Object[] args = { filterServer };

            Logger.getLogger("Server").error( //$NON-NLS-1$
			(MessageFormat.format(LMStrings.getText(LMStrings.IDS_TXFILTERMANAGER_CREATE_FILTER_FAILED), args)));

            return false;
        }

        // When called from getFilter, m_mutex is already held; Java monitors are reentrant, so
        // this nested lock does not block.
        synchronized (m_mutex) {
            m_filters.put(filterName, filter);
        }

        return true;
    }

    boolean isFilterLoaded(String filterName) {
        boolean loaded = false;
        PrefTransactionFilter dummy = null;

        synchronized (m_mutex) {
            dummy = (PrefTransactionFilter) m_filters.get(filterName);

            if (dummy != null) {
                loaded = true;
            }
        }

        return loaded;
    }

    public static final String DEF_FILTER_CLASS = "libLMFilter"; //$NON-NLS-1$
    public static final String ECOMMERCE_FILTER_CLASS = "libECommerceFilter"; //$NON-NLS-1$
}
