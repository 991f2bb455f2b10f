/*
 * Keeps a bounded list of transactions ranked in ascending order, so index 0 always holds the
 * lowest-ranked entry and is the one evicted when the list grows past the limit. The limit is a
 * static field shared by every queue, so setSize must be called before qinsert is used. The
 * ranking compares adjusted count, then value, then item ID, then activity ID.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;

import java.util.ArrayList;

public class XactionPriorityQueue extends ArrayList 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " + 
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
    public XactionPriorityQueue() 
    {
	this(0);
    }

    // assume it's sized
    public void qinsert(PrefTransaction in) 
    {
	// Example with limit 2 holding adjusted counts [1,3]: inserting 2 passes because the head 1
	// ranks below it, giving [1,2,3], and the size check below then drops the 1, leaving [2,3].
	if (size() < queueSize_ || compare((PrefTransaction)get(0), in)) 
        {
	    insert(in);
	}

	if (size() > queueSize_) 
        {
	    remove(0);
	}
    }

    /**
     * A size of 0 leaves the shared limit unchanged.
     */
    public XactionPriorityQueue(int size) 
    {
	super();

	// only set if nonzero; the size is shared by all queues
	if (size != 0) 
        {
	    queueSize_ = size;
	}
    }

    private void insert(PrefTransaction in) 
    {
	int size = size();

	// The new entry goes before the first element it ranks strictly below; an entry equal on all
	// four keys lands after the existing one.
	for (int i = 0; i < size; ++i) 
        {
	    if (compare(in, (PrefTransaction)get(i))) 
            {
		add(i, in);
		return;
	    }
        }

	add(in);
    }

    static int queueSize_;

    public static void setSize(int size) 
    {
	queueSize_ = size;
    }

    // true if a ranks below b; the queue is kept in ascending order
    private boolean compare(PrefTransaction a, PrefTransaction b) {
	return ( a.getAdjustedCount() < b.getAdjustedCount() ) || 
	    ( a.getAdjustedCount() == b.getAdjustedCount() && a.getValue() < b.getValue() ) ||
	    ( a.getAdjustedCount() == b.getAdjustedCount() && a.getValue() == b.getValue() &&  a.getItemID() < b.getItemID()) ||
	    ( a.getAdjustedCount() == b.getAdjustedCount() && a.getValue() == b.getValue() &&
	      a.getItemID() == b.getItemID() && a.getActivityID() < b.getActivityID() );
    }
}
