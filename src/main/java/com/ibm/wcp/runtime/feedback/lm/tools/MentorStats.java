/*
 * Loads a preference database and an engine from properties, then reports on one user's mentors,
 * predictions and sift results. The reports go through the engine and through a sifter chosen from
 * the engine's rating set or transaction family. init must succeed before any other method, since
 * only init sets the database, engine and sifter fields. Each per-user report looks the user up
 * first. When the user is absent or not loaded, it prints an error to the console, not to the
 * given stream, and returns.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDBSQL;
import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.BaseSifter;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.RatingSifter;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.SaturnSifter;
import com.ibm.wcp.runtime.feedback.lm.util.IntDoubleTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

public class MentorStats
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	Object m_mutex = new Object();
	/**
	 * These three fields are set only by init and stay null until it runs; a failed init can leave
	 * some of them unset.
	 */
	PrefDB m_pDB;
	BaseSifter m_pSifter;
	PrefEngine m_pEngine;
	Properties m_property;

	// m_property Keys
	// config - required - database configuration
	// engine - optional - engine to use, default to default engine
	// verbose - optional - enables verbose output
	
	public MentorStats(Properties property)
	{
		// Only stores the properties; no database connection is made until init.
		m_property = property;
	}
	
	public void printPoolCoverage(PrintStream out)
	{
		// Coverage comes from the sifter's mentor pool manager, so it reflects the pool built by
		// the sifter's init or by the last rebuildPool.
		m_pSifter.getMentorPoolMgr().printPoolCoverage(out);
	}
	
	public void printMentorStats(int nUserID,PrintStream out)
	{
		// find user
		PrefUser pUser = PrefUser.findUser(m_pDB,nUserID);
		if (pUser == null || !pUser.isLoaded())
		{
			System.out.println("Invalid user id " + nUserID);
			return;
		}
		// Mentors are listed for the sifter's mentor set ID, the same set the pool manager below
		// is asked about.
		Iterator mentors = pUser.getMentors(m_pSifter.getMentorSetID());
		
		out.println("MentorID    Similarity     Coverage     Items Covered     Total Items     Mentor Value");
		
		while (mentors.hasNext())
		{			
			PrefMentor mentor = (PrefMentor)mentors.next();
			
			PrefUser mentorUser = PrefUser.findUser(m_pDB, mentor.getMentorUserID());
			
			// A mentor whose own user record is missing or not loaded is skipped without a
			// message, so the table can have fewer rows than the user has mentors.
			if (mentorUser == null || !mentorUser.isLoaded())
				continue;
				
			// The engine recomputes similarity for each pair here; the stored mentor entry's own
			// value is printed separately in the last column.
			int entryValue = m_pEngine.getRaterSimilarity(pUser, mentorUser);
			Mentor pMentorStats =  m_pSifter.getMentorPoolMgr().getMentorInfo(mentor.getMentorUserID());
			
			// A mentor the pool manager has no info for still gets a row, with dashes in the three
			// coverage columns.
			if (pMentorStats != null)
			{
				out.println(mentor.getMentorUserID() + "      " + entryValue + "      " + 
					pMentorStats.getCoverage() + "      " + pMentorStats.getNumContributed()  + "      " + pMentorStats.getNumItems() + 
					"      " + mentor.getValue());
			}	
			else
			{
				out.println(mentor.getMentorUserID() + "      " + entryValue + "      " + 
					"-" + "      " + "-"  + "      " + "-" + 
					"      " + mentor.getValue());
			}
		}
	}
	
	public void printUserStats(int nUserID, PrintStream out)
	{
		// find user
		PrefUser pUser = PrefUser.findUser(m_pDB,nUserID);
		if (pUser == null || !pUser.isLoaded())
		{
			System.out.println("Invalid user id " + nUserID);
			return;
		}
		// The engine formats the stats itself; this method adds only the user lookup.
		m_pEngine.printStats(pUser,out);		
	}
	
	/**
	 * siftUser and the two variants below differ only in which sifter method they call once the
	 * user is found and loaded.
	 */
	public void siftUser(int nUserID,PrintStream out)
	{
		// find user
		PrefUser pUser = PrefUser.findUser(m_pDB,nUserID);
		if (pUser == null || !pUser.isLoaded())
		{
			System.out.println("Invalid user id " + nUserID);
			return;
		}
		m_pSifter.siftUser(pUser,out);
	}

	public void siftUserBySimilarity(int nUserID,PrintStream out)
	{
		// find user
		PrefUser pUser = PrefUser.findUser(m_pDB,nUserID);
		if (pUser == null || !pUser.isLoaded())
		{
			System.out.println("Invalid user id " + nUserID);
			return;
		}
		m_pSifter.siftUserBySimilarity(pUser,out);
	}
	
	public void siftUserByCoverage(int nUserID,PrintStream out)
	{
		// find user
		PrefUser pUser = PrefUser.findUser(m_pDB,nUserID);
		if (pUser == null || !pUser.isLoaded())
		{
			System.out.println("Invalid user id " + nUserID);
			return;
		}
		m_pSifter.siftUserByCoverage(pUser,out);
	}
	
	public void rebuildPool()
	{
		// Rebuilds the sifter's mentor pool, which later coverage and mentor reports read.
		m_pSifter.rebuildMentorPool();
	}
	
	public void printPredictions( int nUserID, PrintStream out )
	{
		// find user
		PrefUser pUser = PrefUser.findUser( m_pDB, nUserID );
		if ( pUser == null || !pUser.isLoaded() )
		{
			System.out.println("Invalid user id " + nUserID);
			return;
		}
		
		Properties prop = new Properties();
		// A fresh property set carrying only redo_predictions is passed to the engine for this
		// call; the tool's own properties are not passed.
		prop.setProperty( "redo_predictions", "1" );
		IntDoubleTable map = new IntDoubleTable();
		IntDoubleTable confMap = new IntDoubleTable();

		PrefPredictionList predictionList = m_pEngine.getPredictions( pUser, prop );
		predictionList.sort( 3 );

		out.println( "Item ID      Prediction      Confidence" );
		for ( int i = 0; i < predictionList.getSize(); i++ )
		{
			out.println( predictionList.get( i ).getItemID() + "      " + predictionList.get( i ).getlValue() + "      " + predictionList.get( i ).getConfidence() );
			// Counts predictions per prediction value: the first occurrence stores 1 and each
			// later one adds 1.
			if ( !map.containsKey( predictionList.get( i ).getlValue() ) )
			{
				map.put( predictionList.get( i ).getlValue(), 1 );
			}
			else
			{
				map.put( predictionList.get( i ).getlValue(), map.get( predictionList.get( i ).getlValue() ) + 1 );
			}

			// Confidences are truncated to int before counting, so 2.1 and 2.7 both count under 2.
			if ( !confMap.containsKey( (int)predictionList.get( i ).getConfidence() ) )
			{
				confMap.put( (int)predictionList.get( i ).getConfidence(), 1 );
			}
			else
			{
				confMap.put( (int)predictionList.get( i ).getConfidence(), confMap.get( (int)predictionList.get( i ).getConfidence() ) + 1 );
			}

		}

		// The first summary walks the prediction-value counts and the second the confidence
		// counts. The third column is an integer percentage: 3 of 7 predictions gives 300/7 = 42.
		// With an empty list both tables stay empty, so the division is never reached.
		IntIterator confKeys = map.keys();
		out.println( "Prediction    Count, Total =    " + predictionList.getSize() );
		while ( confKeys.hasNext() )
		{
			int nValue = confKeys.next();
			int count = (int)map.get( nValue );

			out.println( nValue + "      " + count + "      " + ( ( count * 100 / predictionList.getSize() ) ) );

		}

		IntIterator keys = confMap.keys();
		out.println( "Confidence    Count, Total =    " + predictionList.getSize() );
		while ( keys.hasNext() )
		{
			int nValue = keys.next();
			int count = (int)confMap.get( nValue );

			out.println( nValue + "      " + count + "      " + ( ( count * 100 / predictionList.getSize() ) ) );

		}
	}

	public boolean init()
	{
	
		// instantiate database connection
		String strConfig = m_property.getProperty("config");
		// The database object is built from the config property and its connection is checked at
		// once; every failure below returns false before the later fields are set.
		m_pDB = new PrefDBSQL(strConfig);
		if (m_pDB == null || !m_pDB.isConnected())
		{
			System.out.println("Unable to connect to DB\n");
			return false;
		}

		// check that the DB has users
		if (m_pDB.getNumUserIDs() <= 0)
		{
			// A database with no users or no items stops init before any engine is chosen.
			Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_MENTORSTATS_NO_USERS));
			return false;
		}

		// check that the DB has items
		if (m_pDB.getNumItemIDs() <= 0)
		{
			Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_MENTORSTATS_NO_ITEMS));
			return false;
		}
		
		// check if a specific engine was specified in the properties, if not, use default engine
		String strEngineName = m_property.getProperty("engine");
		// The engine property wins; the database's engine.default config value is used only when
		// the property is absent.
		if (strEngineName == null)
		{
			strEngineName = m_pDB.getStringConfigValue("engine.default");
			if (strEngineName == null)
			{
				Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_MENTORSTATS_NO_ENGINE));
				return false;
			}
		}

		m_pEngine = m_pDB.getEngine(strEngineName);
		if(null == m_pEngine)
		{
			Logger.getLogger("Server").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_MENTORSTATS_INVALID_ENGINE), strEngineName ) );
			return false;
		}
		
		// -1 marks an ID the engine lacks. A mentor set is required, and so is at least one of a
		// rating set or a transaction family.
		if (-1 == m_pEngine.getMentorSetID())
		{
			Logger.getLogger("Server").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_MENTORSTATS_INVALID_MENTORGROUP), strEngineName ) );
			return false;
		}
		else if (-1 == m_pEngine.getTransactionFamilyID() && -1 == m_pEngine.getRatingSetID())
		{
			Logger.getLogger("Server").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_MENTORSTATS_INVALID_TX_OR_RATINGSET), strEngineName ) );
			return false;
		}

		// When the engine has both, the rating set takes precedence and a RatingSifter is built; a
		// transaction family alone gives a SaturnSifter. The verbose key needs only to be present;
		// its value is ignored.
		if( -1 != m_pEngine.getRatingSetID() )
		{
			m_pSifter = new RatingSifter(m_pEngine, m_property.containsKey("verbose"));
		}
		else if( -1 != m_pEngine.getTransactionFamilyID() )
		{
			m_pSifter = new SaturnSifter(m_pEngine, m_property.containsKey("verbose"));
		}
		else
		{
			Logger.getLogger("Server").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_MENTORSTATS_NO_ACCEPTABLE_ENGINE), strEngineName ) );
			return false;
		}
		
		// The sifter's own init decides the result, so true means the database, engine and sifter
		// are all set and the sifter initialized.
		return (null != m_pSifter && m_pSifter.init());
	}
}
