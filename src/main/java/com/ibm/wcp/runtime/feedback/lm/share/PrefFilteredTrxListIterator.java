package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class iterates the transactions, which are filtered according to the filters
 */
public class PrefFilteredTrxListIterator extends PrefFilteredListIterator implements Iterator {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The transaction iterator being filtered
     */
    Iterator m_pIter;

    /**
     * The next transaction to be returned by next()
     */
    PrefTransaction m_trx;

    /**
     * Class constructor takes a pointer to an transaction iterator
     * 
     * @param db The database
     * @param pIter the transaction iterator to filter
     * @param parameters the filter and count parameters
     * @param numToGet the desired number of elements
     */
    public PrefFilteredTrxListIterator(PrefDB db, Iterator pIter, Properties parameters, int numToGet) {
        super(db, parameters);

        m_pIter = pIter;

        // Parse the filter parameter
        String filter = parameters.getProperty("filter");

        if (filter != null) {
            m_pFilterRoot = parseFilter(filter, new ArrayList(), new IntList());
            // A filter that does not parse is only logged. The root stays null, so every
            // transaction passes the filter.
            if(null == m_pFilterRoot)
            {
                Object args[] = { filter};
                Logger.getLogger("Server").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_FILTEREDTRXLISTITERATOR_BAD_GT_FILTER), args) );
            }
        }

        // Parse the count parameter
        String count = parameters.getProperty("count");

        if (count != null) {
            m_pCountRoot = parseCount(count, numToGet, new ArrayList(), new IntList());
            // Likewise, a count that does not parse leaves the count limit off.
            if(null == m_pCountRoot)
            {
                Object args[] = { count};
                Logger.getLogger("Server").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_FILTEREDTRXLISTITERATOR_BAD_GT_COUNT), args) );
            }
        }
    }

    public Object next() {
        // Does not advance; returns what the last hasNext found.
        return m_trx;
    }

    public boolean hasNext() {
        // Each call consumes source transactions up to the next match, so call it once per next().
        findNext();
        return (-1 != m_trx.getItemID());
    }

    public void remove() {
        // Does nothing; the source iterator is never altered.
        return;
    }

    /**
     * Finds the next transaction passing the filter and count trees
     */
    public void findNext() {
        // There is no count-tree capacity check here, so the loop ends only at a match or at the
        // end of the source.
        while (m_pIter.hasNext()) {
            // The source must yield PrefTransaction objects, or the cast throws
            // ClassCastException.
            PrefTransaction pNextTrx = (PrefTransaction) m_pIter.next();
            boolean bFilterPass = true;
            boolean bCountPass = true;

            if ((m_pFilterRoot != null) && !accept(pNextTrx, m_pFilterRoot)) {
                bFilterPass = false;
            }

            // Only transactions that passed the filter reach the count tree.
            if (bFilterPass && (m_pCountRoot != null) && !accept(pNextTrx, m_pCountRoot)) {
                bCountPass = false;
            }

            if (bFilterPass && bCountPass) {
                m_trx = pNextTrx; // this is the one to return

                return;
            }
        }

        // A default PrefTransaction marks the end; hasNext expects its item ID to be -1.
        m_trx = new PrefTransaction();
    }

    /**
     * Evaluates the parse tree for the given transaction, short-circuiting AND and OR
     */
    public boolean accept(PrefTransaction pTrx, ParseNode pNode) {
        // Same evaluation as the rating version: a true left side with OR, or a false one with
        // AND, skips the right subtree.
        boolean bResult = true;

        if (pNode.left() != null) {
            bResult = accept(pTrx, pNode.left());
        }

        boolean bDoRight = true;

        if (pNode.getType() == ParseNode.typeOper) { // operator node
            ParseOpNode pOpNode = (ParseOpNode) pNode;

            if (bResult) {
                if (pOpNode.isOR()) {
                    bDoRight = false;
                }
            } else {
                if (pOpNode.isAND()) {
                    bDoRight = false;
                } else // OR
                {
                    // With a false left side and OR, the right subtree alone decides the result.
                    bDoRight = true;
                }
            }
        } else {
            bResult = pNode.accept(pTrx);
        }

        if (bDoRight && (pNode.right() != null)) {
            bResult = accept(pTrx, pNode.right());
        }

        return bResult;
    }

    /**
     * This method checks the validity of a token
     * 
     * @param nToken the token integer value
     * @return <code>boolean</code> true if the token is valid
     */
    public boolean isValid(int nToken) {
        // Token codes allowed in transaction filters.
        switch (nToken) {
            case PrefQueryScanner.tokenITEMS :
            case PrefQueryScanner.tokenGENRE :
            case PrefQueryScanner.tokenTIMESTAMP :
            case PrefQueryScanner.tokenACTIVITY :
            case PrefQueryScanner.tokenVALUE :
            case PrefQueryScanner.tokenCOMPARE : {
                return true;
            }
            default :
                break;
        }

        return false;
    }
}
