/*
 * Keeps one data translator per client name and creates each one the first time it is asked for.
 * getTranslator looks the client up in the map while holding the mutex, and on a miss calls
 * loadTranslator, which works out the type and server class from the configuration, has
 * PrefDataTranslator build the translator and stores it. Every map access holds the mutex.
 * loadTranslator runs inside getTranslator's lock and takes the same lock again to store, which
 * Java's reentrant monitors allow.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 *
 * This class can cache creation of PrefDataTranslator object
 */
public class PrefDataTranslatorManager {

    private static final String	copyright = "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
                                             "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. " +
                                             "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
                                             "ADP Schedule Contract with Northwind Systems.";

    PrefDB m_pDB;
    HashMap m_dataTranslators;
    Object m_mutex;

    /**
     * createTranslator matches this name case-insensitively as a substring of the configured
     * server, so any server value that contains it gets the built-in DataTranslator.
     */
    public static final String DEF_TRANSLATOR_CLASS = "libLMDataTranslator";

public PrefDataTranslatorManager(PrefDB pDB) {
    super();
    m_pDB = pDB;
    m_dataTranslators = new HashMap();
    m_mutex = new Object();
}

public PrefDB getDB() {
	return m_pDB;
}

public PrefDataTranslator getTranslator(String strClientHost) {
    PrefDataTranslator pTranslator = null;
    synchronized (m_mutex) {
        pTranslator = (PrefDataTranslator)m_dataTranslators.get(strClientHost);
        if (pTranslator == null) {
            if (loadTranslator(strClientHost))
                pTranslator = (PrefDataTranslator)m_dataTranslators.get(strClientHost);
        }
    }
    return pTranslator;
}

boolean loadTranslator(String strClientName) {
    boolean bSuccess = true;

    //first get the data translator type to be used for this client
    String strDTType = this.getDB().getStringConfigValue(strClientName + "." + "type");
    // With no "<client>.type" value, the client name itself serves as the type; for example,
    // client "web" reads "web.server".
    if (strDTType == null) {
        strDTType = strClientName;
    }
    
    String strDTServer = this.getDB().getStringConfigValue(strDTType + "." + "server");
    if (strDTServer == null) {
        strDTServer = DEF_TRANSLATOR_CLASS;
    }
    
    PrefDataTranslator pDTNew =  PrefDataTranslator.createTranslator(strDTServer, strClientName, this.getDB()); 
    
    // On failure the error is logged and nothing is cached, so the next getTranslator call for
    // this client tries again.
    if (pDTNew == null) {
        Object[] msgArgs = {strDTServer};
        Logger logger = Logger.getLogger("Server");
        logger.error(MessageFormat.format(
            LMStrings.getText(LMStrings.IDS_DATATRANSLATORMANAGER_CREATE_FAILED),
            msgArgs));
        bSuccess = false;
    } else {
        synchronized (m_mutex) {
            m_dataTranslators.put(strClientName ,  pDTNew);
        }
    }
    return bSuccess;
}

boolean isTranslatorLoaded(String strClientName) {
    boolean bFound = false;
    synchronized (m_mutex) {
    	PrefDataTranslator pDT = (PrefDataTranslator)m_dataTranslators.get(strClientName);
        bFound = pDT != null;
    }
    return bFound;
}
}
