package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 *
 * <p>
 * Class that performs the mapping between a unique customer user identifier
 * and a unique user identifier
 * </p>
 *
 * <p>
 * @see PrefUser
 * </p>
 */
public class PrefCustomUserID extends PrefCustomIDSet {

    private static final String	copyright = "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
                                            "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. " +
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
                                            "ADP Schedule Contract with Northwind Systems.";

/**
 * PrefCustomUserID constructor comment.
 * @param pDB com.ibm.wcp.runtime.feedback.lm.db.PrefDB
 */
public PrefCustomUserID(PrefDB pDB) {
    super(pDB);
}
/**
 * Loads the custom user map field descriptors and delimiter from the configuration.
 */
public boolean onDBInit() {

    // Without a configured map table nothing is loaded and the method still returns true, leaving
    // m_fieldTypes empty so getID never creates users.
    String strTable = getDB().getStringConfigValue("db.applic.custom.user.map.table");

    if (strTable != null) {
        //Need to get the user map table name and field list
        String strFieldList = getDB().getStringConfigValue("db.applic.custom.user.map.field");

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
            //Get the type and size of the custom user id field from the database
            PrefFieldDescriptor fieldDesc = new PrefFieldDescriptor();

            // Initialisation fails if the user_id column of the map table cannot be described.
            if (!getDB().getFieldDescriptor(strTable, "user_id", fieldDesc))
                return false;

            //Now get the type and size of the user map field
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
            //Now get the delimiter to uncompose the custom user id
            String strDelimiter = getDB().getStringConfigValue("db.applic.custom.user.map.delimiter");

            if (strDelimiter != null && !strDelimiter.equals(""))
                m_strDelimiter = strDelimiter.charAt(0);
        }
    }
    return true;
}
   
/**
 * Returns the custom user id based on the user unique identifier.
 * @return The custom user id
 * @param user       The user unique identifier
 * @param strDelimiter Delimiter used to compose the custom user id 
 *                     from the several fields that compose the user Id
 */
public String getCustomID(int user, char strDelimiter) {
    String strID = "";
    PrefUser pUser = PrefUser.findUser(getDB(), user);

    // Returns "" when the user is unknown or not loaded, or when the database holds no custom id
    // for it.
    if (pUser != null && pUser.isLoaded()) {
        PrefCustomID pCustomID = pUser.getCustomID();

        // Temporary users are never looked up in the database, so they return "" unless a custom
        // id was attached when they were created.
        if (pCustomID == null) {
            //Temporary user does not have a custom id
            if (!pUser.isTemporary()) {
                //Cache miss.  get the custom id from the database
                PrefRow row = new PrefRow();

                if (getDB().loadCustomUserID(pUser.getID(), row)) {
                    strID = toString(row);

                    // The id is cached on the user and in the reverse map, so later lookups in
                    // either direction skip the database.
                    pUser.setCustomID(new PrefCustomID(this, strID));
                    updateCache(strID, user);

                    //Re-format the id so it compatible with the requested delimiter
                    strID = replaceDelimiter(strID, strDelimiter, this.getDefDelimtor());
                }

            }
        } else {
            strID = replaceDelimiter(pCustomID.getID(), strDelimiter, this.getDefDelimtor());

        }

    }

    return strID;
}
/**
 * Returns the unique user identifier associated with a custom user id.
 * @return The identifier for the user ( -1 if not found )
 * @param strCustomID The custom user ID
 * @param strDelimiter Delimiter used to compose the custom user id 
 *                     from the several fields that compose the user Id
 * @param bCreate    create a new user if true and user id does not exists
 */
public int getID(String strCustomID, char strDelimiter , boolean bCreate) {
    PrefRow row;
    int user;


    //Re-format the custom id so it compatible with the default delimiter
    strCustomID = replaceDelimiter( strCustomID, getDefDelimtor(), strDelimiter );

    // findID returns -1 on a cache miss.
    if ((user = findID(strCustomID)) == -1) {
        //Cache miss, fetch the user id from the database
        row = new PrefRow();

        if (toVal(strCustomID, row)) {
            Integer iUser = getDB().loadUserIDFromCustomID(row);
            if (iUser != null) {
                user = iUser.intValue();
                updateCache(strCustomID, user);
            } else if (bCreate && m_fieldTypes.size() != 0) { 
                // Creation is serialised and the cache rechecked inside the lock, so two threads
                // with the same new custom id do not both insert a row.
                synchronized (m_createMutex) {
                    //Some other thread may have created the user
                    if ((user = findID(strCustomID)) == -1) {
                        PrefField idField = new PrefField();

                        if (getDB().insertCustomUser(m_fieldTypes, row, idField)) {
                            user = updateCache(strCustomID,
                                                idField.getIntValue());
                        } else
                            user = -1;
                    }
                }
            }
        }
    }

    return user;
}
/**
 * Returns the unique user identifier associated with a custom user id.
 * @return The identifier for the user ( -1 if not found )
 * @param strCustomID The custom user ID
 * @param strDelimiter Delimiter used to compose the custom user id 
 *                     from the several fields that compose the user Id
 * @param bEmptyIsOk   create a temporary user if true and the user is not found
 */
public int getTempID(String strCustomID, char strDelimiter, boolean bEmptyIsOk) {
    int user = -1;

    // A null id is treated as empty; an empty id skips the cache lookup and can only yield a
    // temporary user.
    if (strCustomID == null) {
        strCustomID = "";
    }             
    if (!strCustomID.equals("")) { 
	    //Re-format the custom id so it compatible with the default delimiter
	    strCustomID = replaceDelimiter( strCustomID, getDefDelimtor(), strDelimiter );
	    user = findID(strCustomID);
    } 
    
    // Only the cache is consulted here; on a miss with bEmptyIsOk a temporary user is created
    // instead of querying the database, and without it the result stays -1.
    if (user == -1 && bEmptyIsOk) {
    	//temp user has no user id
        PrefUser pUser = getDB().createTempUser(strCustomID);
        if (pUser != null && pUser.isLoaded()) {
            user = pUser.getID();
            // The custom id is attached to the user object even when it is empty.
            pUser.setCustomID(new PrefCustomID(this, strCustomID));
            // Empty ids are kept out of the cache so anonymous temporary users do not share one
            // entry.
            if (!strCustomID.equals("")) 
            	user = updateCache(strCustomID, user);
        }
    }

    return user;
}
}
