/*
 * Accepts transactions whose type matches one of the listed activity IDs, with the result inverted
 * when the NOT flag is set.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/** 
 *  This class filters according to activity type.
 */

public class ActivityTypeFilter extends ParseFilterNode 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " + 
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
 	ArrayList m_activities = new ArrayList();

	public ActivityTypeFilter(boolean boolNOT)
		{ super(21, boolNOT); }	


	public void add(int activity) {
		m_activities.add(new Integer(activity));		
	}

	public boolean acceptTransaction(PrefTransaction xact) 
        {
			boolean boolAccept = false;

			// The loop stops at the first match, and an empty list accepts nothing, or everything
			// under NOT.
			for (int i=0; i < m_activities.size() && ! boolAccept; ++i) {
				
				int activity = xact.getType();
				if (((Integer)m_activities.get(i)).intValue() == activity) {
					boolAccept = true;
				}
			}

		if (m_boolNOT) { return !boolAccept; }
		return boolAccept;
	}

}
