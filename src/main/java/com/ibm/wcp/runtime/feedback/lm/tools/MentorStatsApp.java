/*
 * Runs an interactive console menu over a MentorStats instance, reading its options from the
 * inherited g_prop properties. LMMain copies the properties into fields, then loops in displayMenu
 * until Q is chosen. Choosing E builds and initializes a MentorStats from the same properties, and
 * every other action refuses to run until that has succeeded. Each report action prompts for a
 * user ID and an output destination, hands the stream to MentorStats and then closes it unless it
 * is System.out. All prompts read through the one shared BufferedReader over standard input.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class MentorStatsApp extends LMApp
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
        "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Example Vendor.";
	

	boolean shuttingdown;
	String g_strConfFile  = "";
	String g_uidFile  = "";
	String g_testXactionFile  = "";
	boolean g_boolVerbose = false;
    int g_searchCount = 100000;
    int g_minXactions = 10;
    boolean g_boolCustomId;
    String g_strDelimiter;
	MentorStats g_pStats;
    TreeSet targetUsers;
	// One reader for all prompts: a reader per prompt would buffer away the lines after its own.
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Numbers the user types at the sift prompt to choose a sifter method.
	 */
	public static final int SIFT_TYPE_STD = 0;
	public static final int SIFT_TYPE_SIMILARITY = 1;
	public static final int SIFT_TYPE_COVERAGE = 2;	

	// initializes a set of PrefUsers from a file of user ids
	public void initFromUids(Set seedUsers,
		PrefDB pDB,
		DataInputStream is,
		int nVerbose)
	{
		int uidSeed = 0;
		try 
		{
			// CAVEAT: if file with strange data defined, this will get messed up.
			while(true)
			{
				// readInt consumes four bytes per ID in big-endian order, so the input must be a
				// binary stream of ints, not text lines.
				uidSeed = is.readInt();
				PrefUser pSeedUser = PrefUser.findUser(pDB, uidSeed);
				// Only users found and loaded join the set; others are reported on the console and
				// skipped. Verbose output here follows the g_boolVerbose field, not the nVerbose
				// argument.
				if ((pSeedUser != null) && pSeedUser.isLoaded()) 
				{
					if (g_boolVerbose)
						System.out.println(uidSeed + " ok");
					seedUsers.add(pSeedUser);
				}
				else
				{
					System.out.println("uid " + uidSeed + " not loaded??");
				}
			}
		}
		catch (EOFException e)
		{
			// end of file reached
		}
		catch (IOException ie)
		{
			// Any other read error also ends the loop; users added before it stay in the set.
			ie.printStackTrace();
		}
	}
	
	public void processCmdLineArgs()
	{

	// Absent keys leave these string fields null; customId and verbose count as set by their
	// presence alone, whatever their value.
	g_strConfFile = g_prop.getProperty("conf");
	g_strDelimiter = g_prop.getProperty("delimiter");
	
	if(g_prop.containsKey("customId"))
	{
		g_boolCustomId = true;
	}
	
	g_uidFile = g_prop.getProperty("uidFile");
	
	g_testXactionFile = g_prop.getProperty("testXactionFile");
	
	String strTmp = g_prop.getProperty("searchCount");
	// searchCount replaces its default of 100000 only when given a non-empty value.
	if((strTmp!= null) && !strTmp.equals("")) 
		g_searchCount = Integer.parseInt(strTmp);

    if(g_prop.containsKey("verbose")) 
		g_boolVerbose = true;
	}

	public void selectEngine()
	{
		// MentorStats receives the whole property set, so its config, engine and verbose keys come
		// from the same command line.
		g_pStats = new MentorStats(g_prop);
		if(!g_pStats.init())
		{
			System.out.println("Unable initialize Mentor stats object\n");
			// A failed init also drops any engine selected earlier, so later actions ask for a
			// selection again.
			g_pStats = null;
		}
	}
	public void displayMentorInfo()
	{
		if(g_pStats == null)
		{
			// Every action checks this first, because g_pStats stays null until an engine has been
			// selected successfully.
			prompt("\n\tNo engine selected to analyze. Select engine first ");
			return;
		}
		System.out.println("\nPrint mentor stats for user ");
 		String strTmp = prompt("\n\tEnter User ID : ");
		int nUserID;
		// A non-numeric ID aborts before any output is opened; a numeric but unknown ID is
		// reported by MentorStats instead.
		try { nUserID = Integer.parseInt(strTmp); }
		catch(NumberFormatException e) { prompt("\n\tNo such user ID. Press enter to continue "); return; }
		// null means the user cancelled, declined an existing file, or the file could not be
		// opened; nothing is printed then.
		PrintStream out = promptForFile("\tDo you want to save the output to a file ? [y]");
		if(out != null) g_pStats.printMentorStats(nUserID,out);
		// PrintStream keeps Object's identity equality, so only the console stream stays open and
		// each file stream is flushed and closed.
		if(out  != null && !out.equals(System.out)) 
		{
			out.flush();
			out.close();
		}
		prompt("Press enter to continue ");
	}
	
	public void displayUserInfo()
	{	
		if(g_pStats== null)
		{
			prompt("\n\tNo engine selected to analyze. Select engine first ");
			return;
		}
		System.out.println("\nPrint user stats  ");
 		String strTmp = prompt("\n\tEnter User ID : ");
		int nUserID;
		try { nUserID = Integer.parseInt(strTmp); }
		catch(NumberFormatException e) { prompt("\n\tNo such user ID. Press enter to continue "); return; }
		PrintStream out = promptForFile("\tDo you want to save the output to a file ? [y]");

		if(out != null) g_pStats.printUserStats(nUserID,out);

		if(out  != null && !out.equals(System.out)) 
		{
			out.flush();
			out.close();
		}
		prompt("Press enter to continue ");
	}
	
	public void displayPredictions()
	{	
		if(g_pStats== null)
		{
			prompt("\n\tNo engine selected to analyze. Select engine first ");
			return;
		}
		System.out.println("\nPrint predictionss for user ");
 		String strTmp = prompt("\n\tEnter User ID : ");
		int nUserID;
		try { nUserID = Integer.parseInt(strTmp); }
		catch(NumberFormatException e) { prompt("\n\tNo such user ID. Press enter to continue "); return; }
		PrintStream out = promptForFile("\tDo you want to save the output to a file ? [y]");

		if(out != null) g_pStats.printPredictions(nUserID,out);

		if(out  != null && !out.equals(System.out)) 
		{
			out.flush();
			out.close();
		}
		prompt("Press enter to continue ");
	}	
	void printCoverage()
	{
		if(g_pStats== null)
		{
			prompt("\n\tNo engine selected to analyze. Select engine first ");
			return;
		}
		PrintStream out = promptForFile("\tDo you want to save the output to a file ? [y]");
		if(out!= null)
			g_pStats.printPoolCoverage(out);
		if(out  != null && !out.equals(System.out)) 
		{
			out.flush();
			out.close();
		}
		prompt("Press enter to continue ");
	}
	void rebuildMentorPool()
	{
		if(g_pStats== null)
		{
			prompt("\n\tNo engine selected to analyze. Select engine first ");
			return;
		}
		g_pStats.rebuildPool();
		prompt("Press enter to continue ");
	}
	void siftUser()
	{
		if(g_pStats== null)
		{
			prompt("\n\tNo engine selected to analyze. Select engine first ");
			return;
		}
		System.out.println("\nUser to sift ");
 		String strTmp = prompt("\n\tEnter User ID : ");
		int nUserID;
		try { nUserID = Integer.parseInt(strTmp); }
		catch(NumberFormatException e) { prompt("\n\tNo such user ID. Press enter to continue "); return; }
		PrintStream out = promptForFile("\tDo you want to save the output to a file ? [y]");
		
		// The sift type is asked even when output was cancelled. Any number other than 1 or 2 runs
		// the standard sift, as does an empty or non-numeric answer.
		int nSiftType;
		try { nSiftType = Integer.parseInt(prompt("\n\tSift Method ( Similarity = " + SIFT_TYPE_SIMILARITY + ", Coverage = " + SIFT_TYPE_COVERAGE + "  )")); }
		catch(NumberFormatException e) { nSiftType = SIFT_TYPE_STD; }
		
		if(out != null) 
		{
			switch(nSiftType)
			{
				case SIFT_TYPE_SIMILARITY:
					g_pStats.siftUserBySimilarity(nUserID,out);
					break;
				case SIFT_TYPE_COVERAGE:
					g_pStats.siftUserByCoverage(nUserID,out);
					break;
				case SIFT_TYPE_STD:
				default:
					g_pStats.siftUser(nUserID,out);
					break;
			}
		}

		// Unlike the other actions, sifting returns to the menu without a final press-enter pause.
		if(out  != null && !out.equals(System.out)) 
		{
			out.flush();
			out.close();
		}
	}
	
	PrintStream promptForFile(String strPrompt)
	{
		System.out.println(strPrompt);
		String strFlag;
		// The answer is trimmed and lowercased with the English locale, so 'Y' and ' yes ' both
		// choose a file.
		try { strFlag = in.readLine().trim().toLowerCase(Locale.ENGLISH); }
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		// An empty answer or one starting with y leads to a file name prompt; any other answer,
		// such as 'no', sends output to the console.
		if(strFlag.equals("") || strFlag.startsWith("y")) // default to y
		{
			String strFileName = prompt("\n\tFile name ");
			boolean boolAppend = false;
			PrintStream out = null;
			// file exists?
			File f = new File(strFileName);
			if(f.exists())
			{
				// append, overwrite, or return null
				strFlag = prompt("\n\tOverwrite file(t), append(a), none(n) " + strFileName +
					" ? [a/t/n] ").toLowerCase(Locale.ENGLISH).trim();
				// For an existing file, an empty answer or n cancels, a appends, and anything
				// else, t included, overwrites.
				if(strFlag.equals("") || strFlag.startsWith("n"))
					return null;
				if(strFlag.startsWith("a"))
					boolAppend = true;
			}
			// create new print stream
			if(!strFileName.equals(""))
			{
				// A FileNotFoundException is swallowed and shows up as out still being null just
				// below; an empty file name skips this block and returns null.
				try
				{out = new PrintStream(new FileOutputStream(strFileName, boolAppend));}
				catch(FileNotFoundException e){}				
				if(null == out)
				{
					prompt("\n\tUnable to open  file " + strFileName);
					return null;
				}
				else if(boolAppend)
				{
					// The divider separates this run's output from what the file already held.
					String strDivider = "\n----------------------------------------------------------------------------\n";
					out.println(strDivider);
				}
				return out;
			}
			return null;
		}
		return System.out;
	}
	public String prompt(String strPrompt)
	{
		System.out.print(strPrompt + " : ");
		// Input is trimmed; a read error yields an empty string, which callers handle like no
		// answer (the menu redraws and an ID fails to parse).
		try { return in.readLine().trim(); }
		catch(IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}


	public void clearScreen()
	{
		// Old output is pushed off screen by printing 100 blank lines, not by terminal control
		// codes.
		for(int i = 0; i < 100; i++)
			System.out.println();
	}
	public void displayMenu()
	{
		// This local flag controls the loop, and only the q choice sets it.
		boolean shuttingdown = false;
		while(!shuttingdown)
		{
			clearScreen();
			System.out.println("\tLikeMinds Mentor Stats Utility\n");
			System.out.println("\t--------------------------------------------\n");
			System.out.println("\tSelect (E)ngine                   : E ");
			System.out.println("\t(P)ool Coverage                   : P ");
			System.out.println("\t(M)entor Info With Coverage       : M ");
			System.out.println("\t(D)etailed Mentor Info            : d ");
			System.out.println("\t(S)ift User                       : S ");
			System.out.println("\t(G)et Predictions                 : G ");
			System.out.println("\t(R)ebuild Mentor Pool             : R ");
			System.out.println() ;
			System.out.println("\t(Q)uit                            : Q ");
			System.out.println("\n");
			// Only the first character, lowercased, picks the action, so 'Pool' and 'p' do the
			// same; empty input redraws the menu and unknown letters are ignored.
			String cmd = prompt("\tChoice                          " ).toLowerCase(Locale.ENGLISH);
			if(cmd.length() == 0)
				continue;
			switch(cmd.charAt(0))
			{
				// d runs the engine's user stats report and m runs the mentor table with pool
				// coverage.
				case 'd':
					displayUserInfo();
					break;
				case 'e':
					selectEngine();
					break;
				case 'm':
					displayMentorInfo();
					break;
				case 's':
					siftUser();				
					break;
				case 'g':
					displayPredictions();
					break;
				case 'p':
					printCoverage();
					break;
				case 'r':
					rebuildMentorPool();				
					break;
				case 'q':
					shuttingdown = true;
					break;
				default:
					break;
			}
		}
	}
		
	@Override
	public void printUsage()
	{  
    	System.out.println("Help:");
    	System.out.println("    sifter [-conf <configuration file>] [-verbose] [-delimiter <delimiter>] [-customId] [-uidFile <uidFile>] [-testXactionFile <testXactionFile>] [-searchCount N], or");
    	System.out.println("    sifter -help\n");
	}

	public static void main(String[] args)
	{
		(new MentorStatsApp()).main.run(args);
	}

	@Override
	public int LMMain()
	{
		// The properties are read before the menu so the fields are filled before any action can
		// run.
		processCmdLineArgs();
		displayMenu();
		return 0;
	}
}
