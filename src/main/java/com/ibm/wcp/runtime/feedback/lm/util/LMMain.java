/*
 * Reads command-line tokens into the public g_prop properties and then starts the application held
 * in app. run calls processCmdLineArgs first, and calls app.LMMain() only if every token was
 * understood. Most options are stored under their own name without the dash. Options that take a
 * value store the next token, and plain flags store "1". Any parse failure prints a message and
 * the usage text, then makes run return -1 without starting the application. The filled g_prop
 * stays on this object after parsing.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * Main class for LM command line. This class acts as a driver, 
 * parses the command line options based on the operations specified
 * by the user, and invokes the execution method (LMMain()) of the
 * application object that has been set.
 */

public class LMMain 
{
	private static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Acme Software, 5724-E76 and 5724-E77, " +
	    "(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
	    "US Government Users Restricted Rights - Use, duplication or " +
	    "disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	    	    
	/**
	 * Properties for the command launched by user
	 */
	public Properties g_prop = new Properties();
	
	/**
	 * Object of the type of application with the appropriate 
	 * LMMain() method to be invoked depending upon the operations
	 * specified.
	 */
	LMApp app;

  /**
   * LMMain driver
   */
	public LMMain( LMApp application )
	{
		// The application is used both for printUsage and for LMMain, so a null application fails
		// with a NullPointerException on the first usage print or inside run.
		app = application;
	}
	
  //------------------------------------------------------------------------
  /**
   * Process the command line arguments.
   */
  public boolean processCmdLineArgs( String[] argv )
  {
    // Options that take a value advance i themselves, so the value is not reread as an option.
    // setProperty replaces any earlier entry, so a repeated option keeps its last value, e.g.
    // "-port 1 -port 2" leaves port = "2".
    for( int i = 0; i < argv.length; i++ )
    {
      if( argv[i].equals("-conf") )
      {
        // The index moves to the option's value. Reaching argv.length means the option was the
        // last token, so there is no value. Any next token is accepted, even one starting with a
        // dash, e.g. "-conf -verbose" stores conf = "-verbose".
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(
                    LMStrings.IDS_LMMAIN_MISSING_CONF_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "conf", argv[i] );
      }
      else if( argv[i].equals("verbose") )
      {
        // The undashed word "verbose" is accepted and sets the same key as "-verbose".
        g_prop.setProperty("verbose", "1");
      }
      else if( argv[i].equals("-verbose") )
      {
        g_prop.setProperty("verbose", "1");
      }
      else if( argv[i].equals("-connect") )
      {
        g_prop.setProperty("connect", "1");
      }
      else if( argv[i].equals("-updateabscvg") )
      {
        // This option is stored under the key "abscvg", not under its own name.
        g_prop.setProperty("abscvg", "1" );
      }
      else if( argv[i].equals("-help") )
      {
        // Returning false here keeps run from calling app.LMMain, so run returns -1 after the
        // usage text.
        app.printUsage();
        return false;
      }
      else if( argv[i].equals("-data") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_DATA_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "data", argv[i] );
      }
      else if( argv[i].equals("-ctl") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_CONTROL_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "ctl", argv[i] );
      }
      else if( argv[i].equals("-name") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_TXSET_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "name", argv[i] );
      }
      else if( argv[i].equals("-b") || argv[i].equals("-batchsize") )
      {
        // Both the short and the long spelling store the key "batchsize".
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(
                                LMStrings.IDS_LMMAIN_MISSING_BATCHSIZE));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "batchsize", argv[i] );
      }
      else if( argv[i].equals("-port") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_PORT_NUMBER));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "port", argv[i] );
      }
      else if( argv[i].equals("-host") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_HOST_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "host", argv[i] );
      }
      else if( argv[i].equals("-lockapp") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_LOCK_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "lockapp", argv[i] );
      }
      else if( argv[i].equals("-threads") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_NUM_THREADS));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "threads", argv[i] );
      }
      else if( argv[i].equals( "-reconnect" ) )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_COUNT));
          app.printUsage();
          return false;
        }
        // The count given to -reconnect is stored under the key "dbreconnect".
        g_prop.setProperty( "dbreconnect", argv[i] );
      }
      else if( argv[i].equals( "-profile" ) )
      {
        // Flag options store "1" as their value, not "true".
        g_prop.setProperty( "profile", "1" );
      }
      else if( argv[i].equals( "-prime" ) )
      {
        g_prop.setProperty( "prime", "1" );
      }
      else if( argv[i].equals( "-newmentors" ) )
      {
        g_prop.setProperty( "newmentors", "1" );
      }
      else if( argv[i].equals( "-rebuildmentors" ) )
      {
        g_prop.setProperty( "rebuildmentors", "1" );
      }
      else if( argv[i].equals( "-quickstart" ) )
      {
        g_prop.setProperty( "quickstart", "1" );
      }
      else if( argv[i].equals( "-config" ) )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_CONFIG_PREFIX));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "config", argv[i] );
      }
      else if( argv[i].equals( "-ratingsonly" ) )
      {
        g_prop.setProperty( "ratingsonly", "1" );
      }
      else if( argv[i].equals( "-xactionsonly" ) )
      {
        g_prop.setProperty( "xactionsonly", "1" );
      }
      else if( argv[i].equals( "-updateabscvg" ) )
      {
        g_prop.setProperty( "xactionsonly", "1" );
        g_prop.setProperty( "updateabscvg", "1" );
      }
      else if( argv[i].equals( "-noratablity" ) )
      {
        g_prop.setProperty( "noratablity", "1" );
      }
      else if( argv[i].equals( "-noscore" ) )
      {
        g_prop.setProperty( "noscore", "1" );
      }
      else if( argv[i].equals("-addkey") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_LICENSE_FILE));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "addkey", argv[i] );
      }
      else if( argv[i].equals("-handler") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_HANDLER_ID));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "handler", argv[i] );
      }
      else if( argv[i].equals("-script") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_SCRIPT_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "script", argv[i] );
      }
      else if( argv[i].equals("-addStr") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_ADDSTR_STRING));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "addStr", argv[i] );
      }
      else if( argv[i].equals("-dump") )
      {
        // may be optional pattern to follow
        g_prop.setProperty( "dump", "true");
        // "-dump" sets the key to "true", and its pattern is optional. The next token is taken
        // only if it exists and does not start with a dash. "-dump abc -verbose" gives dumpPattern
        // = "abc", while "-dump -verbose" leaves dumpPattern unset.
        if( (i+1)< argv.length && !argv[i+1].startsWith("-"))
        {
          ++i;
          g_prop.setProperty( "dumpPattern", argv[i]);
        }
      }
      else if( argv[i].equals("-filter") )
	  {
		// This uses the same rule as the other value options: the next token becomes the filter,
		// and a missing value fails the parse.
		i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_FILTER_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "filter", argv[i] );
	  }
	  // load
      else if( argv[i].equals("-load") )
      {
		i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_LOAD_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "load", argv[i] );
      }
      else if( argv[i].equals("-verify") )
      {
        g_prop.setProperty( "verify", "1" );
      }
      else if( argv[i].equals( "-delimiter") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_DELIMITER));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "delimiter", argv[i] );
      }
      else if( argv[i].equals( "-customId") )
      {
        g_prop.setProperty( "customId", "1" );
      }
      else if( argv[i].equalsIgnoreCase( "-uidFile") )
      {
        // This is the only option matched without regard to case, so "-UIDFILE" and "-uidfile"
        // both match. Every other option must match exactly.
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_UID_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "uidFile", argv[i] );
      }
      else if( argv[i].equals( "-testXactionFile") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_TESTXACTION_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "testXactionFile", argv[i] );
      }
      else if( argv[i].equals( "-searchCount") )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println(LMStrings.getText(LMStrings.IDS_LMMAIN_MISSING_SEARCHCOUNT_FILE_NAME));
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "searchCount", argv[i] );
      }
      else if( argv[i].equals( "-param" ) )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println( LMStrings.getText( LMStrings.IDS_LMMAIN_MISSING_PARAMS ) );
          app.printUsage();
          return false;
        }
        g_prop.setProperty( "param", argv[i] );
      }
      else if( argv[i].equals( "-cmd" ) )
      {
        i++;
        if( i == argv.length )
        {
          System.err.println( LMStrings.getText( LMStrings.IDS_LMMAIN_MISSING_COMMAND_NAME ) );
          app.printUsage();
          return false;
        }
        //all arguments after this command belong to it until switch encountered
        String cmdArg = "";
        // The post-increment stores the command name and moves i to the first token after it.
        g_prop.setProperty( "cmd", argv[i++] );
        // Tokens up to the next one that starts with a dash belong to the command. Each is
        // appended with a trailing space. "-cmd export a b -verbose" gives cmd = "export" and
        // cmdArg = "a b ", and -verbose is still parsed. With no following tokens, cmdArg is "".
        while( (i < argv.length) && !argv[i].startsWith("-") )
        {
          cmdArg += argv[i] + " ";
          i++;
        }
        // Stepping back one lets the for loop's i++ land on the dash token that stopped the scan.
        // Without it, that option would be skipped.
        i--;
        g_prop.setProperty( "cmdArg", cmdArg );
      }
      else if( argv[i].equals( "-noprompt" ) )
      {
        g_prop.setProperty( "noprompt", "1" );
      }
      else if( !argv[i].equals("") )
      {
        // An unrecognised non-empty token is reported on standard output, not on System.err, and
        // parsing stops. Empty-string tokens fall through every branch and are ignored.
        System.out.println(MessageFormat.format(
        	LMStrings.getText(LMStrings.IDS_LMMAIN_UNKNOWN_OPTION), new Object[] {argv[i]}));
        app.printUsage();
        return false;
      }
    }
    
    // True is reached only when every token was recognised and every required value was present.
    return true;
  }
  
	/**
   * Run the command line. The driver calls the 
   * processCmdLineArgs() to process the command line 
   * arguments and parse them, and then calls LMMain()
   * of the application being run.
	 */
  
  public int run( String[] argv )
  {
    // -1 is returned when parsing fails, when help was asked for, or when a RuntimeException
    // prevents app.LMMain from returning.
    int rc = -1;
    
    try
    {
			//parse command line args
    
			if( processCmdLineArgs(argv) )
			{
				// Call LMMain of the application object that has been set
				rc = app.LMMain();
			}
    }
    catch( RuntimeException rte )
    {
   		// A RuntimeException from parsing or from the application is printed and swallowed, and rc
   		// keeps -1.
   		rte.printStackTrace();
    }
    catch( Error e )
    {
      // reraise this error
      e.printStackTrace();
      // Errors are printed and then rethrown, so the caller still sees them and rc is not
      // returned.
      throw e;
    }
    
    return rc;
	}
}
