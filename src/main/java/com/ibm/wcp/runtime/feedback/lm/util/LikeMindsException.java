/*
 * A checked exception that carries only a message string. The constructor passes the message to
 * Exception's constructor and adds no fields of its own.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Exception for like minds errors.
 */

public class LikeMindsException extends Exception
{
	private static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Acme Software, 5724-E76 and 5724-E77, " +
		"(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

  /**
   * The constructor.
   */
  public LikeMindsException( String msg )
  {
    super( msg );
  }
}
