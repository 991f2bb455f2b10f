/*
 * Holds user IDs in an IntList, in the order they were added. PrefMentorSetInfo fills one from a
 * query that by default sorts by mentor count, descending, and keeps it as its cached mentor pool.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.IntList;

/**
 PrefMentorList contains a list of users who can be used as mentors.
 */
public class PrefMentorList
{
	private final static String COPYRIGHT ="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, " +
															"(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. " +
														  "US Government Users Restricted Rights - Use, duplication or disclosure " +
														  "restricted by GSA ADP Schedule Contract with Acme Corp.";
														  
	IntList m_users = new IntList();

	public void add( int iUser )
	{
		m_users.add( iUser );
	}

	public int get( int iIndex )
	{
		return m_users.get( iIndex );
	}

	public int size()
	{
		return m_users.size();
	}
	
	public void print()
	{}
}
