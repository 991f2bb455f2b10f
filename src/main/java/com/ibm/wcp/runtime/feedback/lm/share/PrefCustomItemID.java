package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 *
 * <p>
 * Class that performs the mapping between a unique customer item identifier
 * and a unique item identifier
 * </p>
 *
 * <p>
 * @see PrefItem
 * </p>
 */
public class PrefCustomItemID extends PrefCustomIDSet {

    private static final String	copyright = "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
                                            "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. " +
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
                                            "ADP Schedule Contract with Northwind Systems.";

/**
 * PrefCustomItemID constructor comment.
 * @param pDB com.ibm.wcp.runtime.feedback.lm.db.PrefDB
 */
public PrefCustomItemID(PrefDB pDB) {
    super(pDB);
    }
/**
 * Loads the custom item map field descriptors and delimiter from the configuration.
 */
public boolean onDBInit() {
    // Without a configured map table nothing is loaded and the method still returns true, leaving
    // m_fieldTypes empty so getID never creates items.
    String strTable = getDB().getStringConfigValue("db.applic.custom.item.map.table");

    if (strTable != null) {
        //Need to get the item map table name and field list
        String strFieldList = getDB().getStringConfigValue("db.applic.custom.item.map.field");

        // A missing field list is treated as empty, so no descriptors are loaded.
        if (strFieldList == null)
            strFieldList = "";
        int iIndex;
        //This parses the configuration value into individual field names
        while (!strFieldList.equals("")) {
            String strField;
            // Takes one comma-separated field per pass: "a,b" yields "a", then "b"; a trailing
            // comma as in "a," ends the loop after "a".
            iIndex = strFieldList.indexOf(',');
            if (iIndex != -1) {
                strField = strFieldList.substring(0, iIndex);
                strFieldList = strFieldList.substring(iIndex + 1, strFieldList.length());
            } else {
                strField = strFieldList;
                strFieldList = "";
            }

            strField = strField.trim();
            //Get the type and size of the custom item id field from the database
            PrefFieldDescriptor fieldDesc = new PrefFieldDescriptor();

            // Initialisation fails if the item_id column of the map table cannot be described.
            if (!getDB().getFieldDescriptor(strTable, "item_id", fieldDesc))
                return false;

            //Now get the type and size of the item map field
            if (getDB().getFieldDescriptor(strTable, strField, fieldDesc)) {
                m_fieldTypes.add(fieldDesc);
            } else {
                // An unreadable field discards every descriptor gathered so far, so a partial
                // field list is never kept.
                m_fieldTypes.clear();
                return false;
            }
        }
        // A delimiter is only needed when the custom id is composed of several fields; it defaults
        // to '-' and the first character of the configured value overrides it.
        if (m_fieldTypes.size() > 1) {
            m_strDelimiter = '-';
            //Now get the delimiter to uncompose the custom item id
            String strDelimiter = getDB().getStringConfigValue("db.applic.custom.item.map.Delimiter");

            if (strDelimiter != null && !strDelimiter.equals(""))
                m_strDelimiter = strDelimiter.charAt(0);
        }
    }
    return true;
}
/**
 * Constructs the custom item id from the item's unique identifier.
 * @return The custom item id if successful; "" otherwise
 * @param item         The item's unique identifier
 * @param strDelimiter Delimiter used to compose the custom item id
 *                     from the several fields that compose the item Id
 */
public String getCustomID(int item, char strDelimiter) {
    String strID = "";
    PrefItem pItem = PrefItem.findItem(getDB(), item);

    // Returns "" when the item is unknown or not loaded, or when the database holds no custom id
    // for it.
    if (pItem != null && pItem.isLoaded()) {
        PrefCustomID pCustomID = pItem.getCustomID();

        if (pCustomID == null) {
            //Cache miss.  get the custom id from the database
            PrefRow row = new PrefRow();

            if (getDB().loadCustomItemID(pItem.getID(), row)) {
                strID = toString(row);

                // The id is cached on the item and in the reverse map, so later lookups in either
                // direction skip the database.
                pItem.setCustomID(new PrefCustomID(this, strID));
                updateCache(strID, item);

                //Re-format the id so it compatible with the requested delimiter
                strID = replaceDelimiter(strID, strDelimiter, this.getDefDelimtor());
            }
        } else {
            strID = replaceDelimiter(pCustomID.getID(), strDelimiter, this.getDefDelimtor());
        }
    }

    return strID;
}
/**
 * Temporary items are not supported; always returns -1.
 * @return -1
 * @param strCustomID The custom item ID
 * @param strDelimiter Delimiter used to compose the custom item id
 *                     from the several fields that compose the item Id
 * @param bTempItem    create a temporary item if true and item id does not exists
 */
public int getTempID(String strCustomID, char strDelimiter, boolean bTempItem){
    return -1;
}
/**
 * Returns the unique item identifier associated with a custom item id.
 * @return The identifier for the item ( -1 if not found )
 * @param strCustomID The custom item ID
 * @param strDelimiter Delimiter used to compose the custom item id
 *                     from the several fields that compose the item Id
 * @param bCreate    create a new item if true and item id does not exists
 */
public int getID(String strCustomID, char strDelimiter, boolean bCreate) {
    PrefRow row;
    int item;

    //Re-format the custom id so it compatible with the default delimiter
    strCustomID = replaceDelimiter( strCustomID, getDefDelimtor(), strDelimiter );

    // findID returns -1 on a cache miss.
    if ((item = findID(strCustomID)) == -1) {
        //Cache miss, fetch the item id from the database
        row = new PrefRow();

        if (toVal(strCustomID, row)) {
            Integer iItem = getDB().loadItemIDFromCustomID(row);
            if (iItem != null) {
                item = iItem.intValue();
                updateCache(strCustomID, item);
            } else if (bCreate && m_fieldTypes.size() != 0) {
                // Creation is serialised and the cache rechecked inside the lock, so two threads
                // with the same new custom id do not both insert a row.
                synchronized (m_createMutex) {
                    //Some other thread may have created the item
                    if ((item = findID(strCustomID)) ==
                                 -1) {
                        PrefField idField = new PrefField();

                        if (getDB().insertCustomItem(m_fieldTypes, row, idField)) {
                            item = updateCache(strCustomID,
                                                idField.getIntValue());
                        } else
                            item = -1;
                    }
                }
            }
        }
    }

    return item;
}
}
