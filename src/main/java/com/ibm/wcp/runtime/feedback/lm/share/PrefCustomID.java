package com.ibm.wcp.runtime.feedback.lm.share;

/** This class is a helper class for PrefCustomIDSet, which holds
 * a custom ID string and the set it belongs to.
 */
public class PrefCustomID {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	String m_pstrID;
	PrefCustomIDSet m_pSet;

	/** Construct this PrefCustomID with no set and no ID.
	 */
	public PrefCustomID() {
	}
	/** Construct this PrefCustomID for the ID string strID of the given set.
	 */
	public PrefCustomID(PrefCustomIDSet set, String strID) {
		m_pSet = set;
		m_pstrID = strID;
	}

	/** Clean up all resources attached to this custom ID.  Once this
	 * routine is called, this ID is removed from its set.
	 */
	public void destroy() {
		// Does nothing unless both set and ID are present, so an instance from the no-argument
		// constructor can be destroyed without effect.
		if (m_pSet != null && m_pstrID != null) {
			m_pSet.remove(m_pstrID);
		}
	}

	/** Retrieve the custom ID string that represents this Custom ID.
	 */
	public String getID() {
		// This is null for an instance made with the no-argument constructor.
		return m_pstrID;
	}

}
