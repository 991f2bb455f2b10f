/*
 * Checks the database and the sifter configuration and, if every check passes, starts a
 * SifterSlave over the configured sources. It requires at least one user and one item, reads a
 * comma-separated source list from the config table, and validates each source's engine and mentor
 * set settings. Any invalid source stops the whole run rather than being skipped, so SifterSlave
 * only receives a list in which every source passed.
 */
package com.ibm.wcp.runtime.feedback.lm;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.SifterSlave;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class SifterTester {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";
	/**
	 * Constructor for SifterTester.
	 */
	public SifterTester() {
		super();
	}

	public static void main(String[] args) {
		
		PrefDB m_db;
		ArrayList	sources	= new ArrayList();
		
		// Connect debug to console
		Properties prop = new Properties();
		// verbose is the only property handed to SifterSlave, routing its debug output to the
		// console.
		prop.setProperty("verbose", "true");
		
		// get db reference
		m_db = PrefDB.getDB();
		
		if (0 >= m_db.getNumUserIDs())	{
			
			System.out.println("No users to sift : bailing out");
			return;
		}

		if (0 >= m_db.getNumItemIDs()) {
			
			System.out.println("No items in the table : bailing out");
			return;
		}
		
		// Get source list from config table
		String sourceList = m_db.getStringConfigValue("db.applic.sifter.source");
		if (null == sourceList) {
			
			System.out.println(
				"sifter.source not specifed, nothing to sift : bailing out");
			return;
		}
	
		System.out.println("Found source " + sourceList);
		
		// StringTokenizer treats consecutive commas as one delimiter, so "a,,b" yields only a and
		// b.
		StringTokenizer strtok = new StringTokenizer(sourceList, ",");
		PrefEngine engine;
		
		while (strtok.hasMoreTokens()) {
		
			String source = strtok.nextToken().trim(); // remove surrounding whitespace
			
			// verify validaty of this source
			
			engine = m_db.getEngine(source);
			if (null == engine)	{
			
				System.out.println(
					source + " - Invalid engine instance : bailing out");
					
				return;
			}

			if (-1 == engine.getMentorSetID()) {
				
				System.out.println(
					source + " : Not a valid mentor group : bailing out");
					
				return;	
			}
	
			// A source passes if at least one of the two IDs is set; for example, transaction
			// family 5 with rating set -1 is accepted, while -1 for both is rejected.
			if ((-1 == engine.getTransactionFamilyID()) &&
				(-1 == engine.getRatingSetID())) {
				
				System.out.println(
					source + " : Not a valid rating or transaction family : bailing out");
					
				return;
			}

			PrefMentorSetInfo setInfo = m_db.getMentorSetMgr().getInfo(engine.getMentorSetID());

			String sifterMode = setInfo.getStringAttr("sift_pri");
			if (null == sifterMode)	{

				System.out.println(
					setInfo.getName() + ".sift_pri config value not set : bailing out");
					
				return;
			}

			String tableName = setInfo.getStringAttr("mentor_pool.table");
			if (null == tableName) {
				
				System.out.println(
					setInfo.getName() + ".mentor_pool.table config value not set : bailing out");
					
				return;
			}

			sifterMode.toLowerCase(Locale.ENGLISH);
			
			sources.add(source);	
		} // while	
		
		// Because every invalid source returns above, this only triggers when the list yields no
		// tokens at all, as with "" or ",,".
		if (0 == sources.size()) {
			
			System.out.println(
				"sifter.source has no valid engine instances to sift : bailing out");
				
			return;
		}
		
		SifterSlave s = new SifterSlave(m_db, sources, prop);
		s.run();
	}
}
