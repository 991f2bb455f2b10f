package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntContainer;

import java.util.Locale;
import java.util.Properties;

/**
 *
 *	PrefDataTranslator
 *	This class convert a input string into a rating or a transaction.
 *
 *	For transaction, a transaction defined by the profile is passed in getTransaction
 *	and ratings or tab separated values	are returned
 *
 *  For rating, a rating defined a lineformat value is passed in getRating
 */
public abstract class PrefDataTranslator {

    private static final String	copyright = "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
                        "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. " +
                        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
                        "ADP Schedule Contract with Northwind Systems.";

    PrefDB m_pDB;
    String m_strName;

public static PrefDataTranslator createTranslator(String strServerName, String strName , PrefDB pDB) {
    PrefDataTranslator pDataTran = null;
    
    //to avoid refrencing a user defined class, if the string looks like the default data translator 
    //class we will instantiate it statically
    String strDefaultClass = PrefDataTranslatorManager.DEF_TRANSLATOR_CLASS;
    // Case-insensitive substring match, so any server name containing the default class name, such
    // as "mylibLMDataTranslator", builds DataTranslator directly without reflection.
    if (strServerName.toLowerCase(Locale.ENGLISH).indexOf(strDefaultClass.toLowerCase(Locale.ENGLISH)) != -1) {
        pDataTran = new DataTranslator(strName , pDB);
    } else {
        try {
            // Other names are loaded reflectively and need a public no-argument constructor;
            // initialize is called next because that constructor sets no fields.
            pDataTran = (PrefDataTranslator)Class.forName(strServerName).newInstance();
            pDataTran.initialize(strName , pDB);
        } catch(Exception e) {
        	// A class that cannot be loaded, instantiated or cast leaves the result null, which
        	// callers treat as a creation failure.
        	e.printStackTrace();
        }		
    }

    return pDataTran;
}
/**
 * Translator constructor comment.
 */
public PrefDataTranslator(String strName , PrefDB pDB) {
    // Both creation paths set their fields through initialize.
    initialize(strName, pDB);
}
/**
 * Translator constructor comment.
 */
public PrefDataTranslator() {
}
/**
 * Initialize the datatranslator
 * @param strName the name of the translator
 */
public void initialize(String strName, PrefDB pDB) {
    m_pDB = pDB;
    m_strName = strName;
}
/**
 * Reinitialize the datatranslator if any configuration value changed
 * @return true if successful
 */
abstract public boolean reinit();
/**
 * Returns the database associated with this datatranslator
 * @return PrefDB The database
 */
public PrefDB getDB() { return m_pDB; }
/**
 * Returns the name of the datatranslator
 */
public String getName() { return m_strName; }
/**
 * Returns the datatranslator information and properties
 * @return PrefTranslatorInfo the translator information
 */
abstract public PrefTranslatorInfo getInfo();
/**
 * Parses the input string and translate it into a recommend engine rating
 *
 * @param transactionType Identify which which transaction field is used
 * @param propProfile The user profile (defined by the datatranslator)
 * @param strInput The tab separated value defined in the profile
 * @param linenumber The position of the rating string in the input
 * @param pRating    Reference to the rating attributes
 *
 * @return true  when the rating was extracted from the input
 */
abstract public boolean toRating(int transactionType, Properties propProfile, String strInput, IntContainer linenumber, PrefRating pRating);
/**
 * Parses the input string and translate it into a transaction
 *
 * @param transactionType Identify which which transaction field is used
 * @param propProfile The user profile (defined by the datatranslator)
 * @param strInput The tab separated value defined in the profile
 * @param linenumber The position of the transaction string in the input
 * @param pTrans    Reference to the transaction attributes
 *
 * @return true  when the transaction was extracted from the input
 */
abstract public boolean toTransaction(int transactionType, Properties propProfile, String strInput, IntContainer linenumber, PrefTransaction pTrans);
}
