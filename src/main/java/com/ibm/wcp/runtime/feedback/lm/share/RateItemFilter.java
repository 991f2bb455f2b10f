/*
 * Decides which items may be offered for rating. Items already rated by the given users are
 * refused, and every other item must pass the genre include and exclude lists. A single table
 * holds both the users' rated items and every item accepted so far, so this filter accepts each
 * item at most once.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntDoubleTable;

public class RateItemFilter {
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
  "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  PrefGenreSelector m_GenreSel;

  // Caveat: Items already rated by the users are stored in the m_itemIDs map 
  // with a default count 2 in order to filter out the items rated by
  // these users
  IntDoubleTable m_itemIDs;  // Items table
  
  public RateItemFilter(
    PrefDB db, int []users_ids, 
    String []genre_inc, String []genre_exc) {
    
    m_itemIDs = new IntDoubleTable();
    m_GenreSel = new PrefGenreSelector(db);

    int i;

    // Users that are not found or not loaded add nothing, and ratings are read from table 0.
    for (i=0; i<users_ids.length; ++i) {
    	PrefUser user = PrefUser.findUser(db, users_ids[i], true);
    	if (user != null && user.isLoaded()) {
    		synchronized (user.getMutex()) {
    			PrefIRatingIterator it = user.getRatingsI(0);
    			while (it != null && it.hasMoreElements()) {
    				m_itemIDs.put(it.nextElement(), 2.0); // default count=2, See Caveat above
    			}
    		}
    	}
    }
    
    if (genre_inc != null)
      for (i=0; i<genre_inc.length; ++i) 
        m_GenreSel.include(genre_inc[i]);

    if (genre_exc != null)
      for (i=0; i<genre_exc.length; ++i) 
        m_GenreSel.exclude(genre_exc[i]);
  }

  public boolean acceptItem(PrefItem item)
  {
    // Any key refuses the item, whether it is a rated item stored as 2.0 or an item already
    // accepted as 1.0.
    if (m_itemIDs.containsKey(item.getID()))
      return false;

    PrefGenreSet inc = m_GenreSel.getIncludeSet();
    PrefGenreSet exc = m_GenreSel.getExcludeSet();
    // An empty exclude set excludes nothing and an empty include set admits everything; the item
    // must pass both tests.
    if ( ( exc.isEmpty() || !item.hasGenre(exc) ) &&
      ( inc.isEmpty() || item.hasGenre(inc) ) ){
      m_itemIDs.put(item.getID(), 1.0);  // default count=1
      return true;
    }
    else
      return false;
  }
}
