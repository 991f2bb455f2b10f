package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.util.IntList;

import java.util.Random;

/**
 * IDVector is an IntList that supports an operation 'permute'.
 */

public class IDVector extends IntList
{
    private final static String COPYRIGHT =
	"Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
	"(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /** create a new IDVector. */
    public IDVector( )
    {
    }

    /**
     * permute the elements of the IDVector.
     */
    public void permute( )
    {
	// This swaps each position with a random one. The seed comes from the clock, so two calls in
	// the same millisecond produce the same order.
	int sz = size();
	// permute the elements of the IDVector.
	Random r = new Random( System.currentTimeMillis() );

	// for each entry in the vector, swap it with another random entry.
	for ( int i = 0; i < sz; i++ )
	{
	    // get the random entry. must be positive!
	    int j = r.nextInt( ) % sz;
	    // nextInt() % sz can be negative, and abs brings j into 0..sz-1.
	    j = Math.abs( j );

	    // swap elements j and i.
	    int t = get( i );
	    put( i, get( j ) );
	    put( j, t );
	}
    }
}
