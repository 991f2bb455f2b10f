package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This class iterates the ratings, which are filtered according to the filter and count parameters
 */
public class PrefFilteredRatingListIterator extends PrefFilteredListIterator implements PrefRatingIterator {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The rating iterator being filtered
     */
    PrefRatingIterator m_pIter;

    /**
     * The next rating to be returned by nextElement()
     */
    PrefRating m_pNextRating;

    /**
     * Class constructor takes a pointer to an rating iterator
     * 
     * @param db The database
     * @param pIter the rating iterator to filter
     * @param parameters the filter and count parameters
     * @param numToGet the desired number of elements
     */
    public PrefFilteredRatingListIterator(PrefDB db, PrefRatingIterator pIter, Properties parameters, int numToGet) {
        super(db, parameters);
        m_pIter = pIter;

        // Parse the filter parameter
        String filter = parameters.getProperty("filter");

        // With no "filter" property the filter tree keeps whatever the superclass set; findNext
        // treats a null root as pass-all.
        if (filter != null) {
            m_pFilterRoot = parseFilter(filter, new ArrayList(), new IntList());
        }

        // Parse the count parameter
        String count = parameters.getProperty("count");

        if (count != null) {
            // numToGet is used only by the count tree.
            m_pCountRoot = parseCount(count, numToGet, new ArrayList(), new IntList());
        }
    }

    public PrefRating nextElement() {
        return m_pNextRating;
    }

    public boolean hasMoreElements() {
        // Each call moves the source iterator forward until a rating passes, so call it once per
        // nextElement.
        findNext();
        return (-1 != m_pNextRating.getItemID());
    }

    /**
     * Finds the next rating passing the filter and count trees
     */
    public void findNext() {
        // Iteration ends when the count tree accepts no more, even if the source still has
        // ratings.
        while (m_pIter.hasMoreElements() && ((m_pCountRoot == null) || m_pCountRoot.canAcceptMoreElements())) {
            PrefRating pNextRating = m_pIter.nextElement();
            boolean bFilterPass = true;
            boolean bCountPass = true;

            if ((m_pFilterRoot != null) && !accept(pNextRating, m_pFilterRoot)) {
                bFilterPass = false;
            }

            // Only ratings that passed the filter reach the count tree.
            if (bFilterPass && (m_pCountRoot != null) && !accept(pNextRating, m_pCountRoot)) {
                bCountPass = false;
            }

            if (bFilterPass && bCountPass) {
                m_pNextRating = pNextRating; // this is the one to return

                return;
            }
        }

        // A default PrefRating marks the end; hasMoreElements expects its item ID to be -1.
        m_pNextRating = new PrefRating();
    }

    /**
     * Evaluates the parse tree for the given rating, short-circuiting AND and OR
     */
    public boolean accept(PrefRating pRating, ParseNode pNode) {
        // A node with no children gives true. On an operator node the right subtree decides the
        // result unless the left already settles it. For example, A AND B with A false returns
        // false without evaluating B.
        boolean bResult = true;

        if (pNode.left() != null) {
            bResult = accept(pRating, pNode.left());
        }

        boolean bDoRight = true;

        if (pNode.getType() == ParseNode.typeOper) { // operator node
            ParseOpNode pOpNode = (ParseOpNode) pNode;

            if (bResult) {
                if (pOpNode.isOR()) {
                    bDoRight = false;
                }
            } else if (pOpNode.isAND()) {
                bDoRight = false;
            }
        } else {
            bResult = pNode.accept(pRating);
        }

        if (bDoRight && (pNode.right() != null)) {
            bResult = accept(pRating, pNode.right());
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
        // Token codes allowed in rating filters. The transaction iterator accepts a different set.
        switch (nToken) {
            case PrefQueryScanner.tokenITEMS :
            case PrefQueryScanner.tokenGENRE :
            case PrefQueryScanner.tokenRATING :
            case PrefQueryScanner.tokenCOMPARE : {
                return true;
            }
            default :
                break;
        }

        return false;
    }
}
