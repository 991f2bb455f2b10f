/*
 * Extends the plain list iterator with the "start", "filter" and "count" options read from a
 * Properties object. The constructors build a PrefFilteredListIterator whose isValid admits a
 * fixed set of PrefQueryScanner tokens. init then stores the parsed filter and count trees in that
 * object's fields. hasMoreElements advances the base iterator until an entry passes both trees and
 * caches it in m_nextPred; nextElement and getNextPrediction only read that cache. Call
 * hasMoreElements exactly once before each fetch: a second call moves on and skips the cached
 * entry.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Iterator for the PredictionList class that applies the start, filter
 * and count query options.
 */

public class PrefQueryPredictionListIterator extends PrefPredictionListIterator
{


        private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, "
                                        + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - "
                                        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    // Public methods
    
    public PrefQueryPredictionListIterator(PrefDB db, ArrayList names, IntList ids, PrefPredictionListIterator predListIter, Properties qp)
    {
        // The base copy constructor resets to position 0 on the shared list; only the "start"
        // option in init moves it.
        super(predListIter);
        filteredIterator = new PrefFilteredListIterator(db, qp) {

                                /* (non-Javadoc)
                                 * @see com.ibm.wcp.runtime.feedback.lm.share.PrefFilteredListIterator#isValid(int)
                                 */
                                public boolean isValid(int nOptionID) {
                                    // These nine token IDs report true and every other ID reports
                                    // false.
                                    switch (nOptionID)
                                    {
                                    case PrefQueryScanner.tokenRATINGS:
                                    case PrefQueryScanner.tokenTRANSACTIONS:
                                    case PrefQueryScanner.tokenPREDICTION:
                                    case PrefQueryScanner.tokenCONFIDENCE:
                                    case PrefQueryScanner.tokenITEMS:
                                    case PrefQueryScanner.tokenWHERE:
                                    case PrefQueryScanner.tokenSQL:
                                    case PrefQueryScanner.tokenGENRE:
                                    case PrefQueryScanner.tokenCOMPARE:
                                        return true;
                                    default:
                                        return false;
                                    }
                                }                           
        };       
        // init must follow the assignment above, because it writes into filteredIterator's fields.
        init(qp,names,ids);
    }

    public PrefQueryPredictionListIterator(PrefDB db, ArrayList names, IntList ids, PrefPredictionList predList, Properties qp)
    {
        super(predList);
        filteredIterator = new PrefFilteredListIterator(db, qp) {

                                /* (non-Javadoc)
                                 * @see com.ibm.wcp.runtime.feedback.lm.share.PrefFilteredListIterator#isValid(int)
                                 */
                                public boolean isValid(int nOptionID) {
                                    // Same allowed tokens as the other constructor.
                                    switch (nOptionID)
                                    {
                                    case PrefQueryScanner.tokenRATINGS:
                                    case PrefQueryScanner.tokenTRANSACTIONS:
                                    case PrefQueryScanner.tokenPREDICTION:
                                    case PrefQueryScanner.tokenCONFIDENCE:
                                    case PrefQueryScanner.tokenITEMS:
                                    case PrefQueryScanner.tokenWHERE:
                                    case PrefQueryScanner.tokenSQL:
                                    case PrefQueryScanner.tokenGENRE:
                                    case PrefQueryScanner.tokenCOMPARE:
                                        return true;
                                    default:
                                        return false;
                                    }
                                }                           
                    };
                            
        init(qp,names,ids);
    }   

    void init( Properties qp, ArrayList names, IntList ids )
    {
       m_bBadFilter = false;   
       // Only the filter root is cleared here; the count root is set only when a "count" option is
       // present.
       filteredIterator.m_pFilterRoot = null;
       

       String str;

       // Parse start option
       if ((str = qp.getProperty("start")) != null)
          setPosition(Integer.parseInt(str));

       //Parse filter option
       if ((str = qp.getProperty("filter")) != null)
       {
          filteredIterator.m_pFilterRoot = filteredIterator.parseFilter(str, names,ids);
          // A null tree means the filter failed to parse. m_bBadFilter then makes findNext reject
          // every entry rather than return them unfiltered.
          if ( null == filteredIterator.m_pFilterRoot )
          {
             // had bad filter statements
             m_bBadFilter = true;
             Object messageArgs[] = {str};
             Logger logger = Logger.getLogger("Server");
             logger.error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_QUERYPREDICTIONLISTITERATOR_BAD_QP_FILTER ), messageArgs));
          }
       }

       // Parse count option
       if ((str = qp.getProperty("count")) != null)
       {
          // The estimate is the full list size, before any filtering.
          int nSizeEstimate = getSize();
          filteredIterator.m_pCountRoot = filteredIterator.parseCount(str, nSizeEstimate,names,ids);
          
          // A count that fails to parse is only logged; with a null count root, findNext applies
          // no count check.
          if ( null == filteredIterator.m_pCountRoot )
          {
             // had bad count statements
             Object messageArgs[] = {str};
             Logger logger = Logger.getLogger("Server");
             logger.error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_QUERYPREDICTIONLISTITERATOR_BAD_QP_COUNT ), messageArgs));
          }
       }

    }

    public boolean hasMoreElements()
    {
        findNext();
        // findNext signals the end by storing a default-constructed PrefIPrediction, and this test
        // treats item ID -1 as that marker.
        return m_nextPred.getItemID() != -1;
    }

    public PrefPrediction nextElement()
    {
        // The copy uses the DB held by filteredIterator, not the list's DB, and leaves the user ID
        // at 0.
        return new PrefPrediction(filteredIterator.m_db, m_nextPred.getItemID(), 
                m_nextPred.getdValue(), m_nextPred.getConfidence());

        
    }
    
    public PrefIPrediction getNextPrediction()
    {
        return m_nextPred;
    }
    
    void findNext()
    {
        boolean bValid;

        // Each pass consumes one base entry, whether or not it is accepted.
        while (super.hasMoreElements())
        {
            bValid = true;
            boolean bSkip = false;
            PrefIPrediction ipred = super.getNextPrediction();

            if (filteredIterator.m_pFilterRoot != null)
            {
                bValid = accept(ipred, filteredIterator.m_pFilterRoot);
            }
            else if (m_bBadFilter)
            {
                // If bad filter statement occurred, don't bother
                // processing, just skipping statements.
                bValid = false;

            }

            // the count is only checked for predictions that passed the filter
            if (bValid && filteredIterator.m_pCountRoot != null)
            {
                // An entry rejected by the count tree is skipped, and scanning continues with
                // later entries.
                bSkip = !accept(ipred, filteredIterator.m_pCountRoot);
            }

            bValid = bValid && !bSkip;

            if (bValid)
            {
                m_nextPred = ipred;
                return;
            }
        }

        // The base list is exhausted, so the end marker is stored.
        m_nextPred = new PrefIPrediction();
        return;
    }
    
    /**
     * Evaluates a parse tree recursively with short-circuiting. The left subtree is evaluated
     * first. At an AND node a false left result, and at an OR node a true left result, is returned
     * without visiting the right. Otherwise the right subtree's result replaces it. Example: A AND
     * B with A false returns false without evaluating B.
     */
    boolean accept( PrefIPrediction pred, ParseNode pNode )
    {
        boolean bAccept = false;
        if (pNode.left() != null)
            bAccept = accept(pred, pNode.left());

                boolean bCheckRight = true;

        // operator node
        if (pNode.getType() == ParseNode.typeOper)
        {
            ParseOpNode opNode = (ParseOpNode)pNode;
            if (bAccept == false && opNode.isAND() )
                bCheckRight = false;
            else if (bAccept == true && opNode.isOR() )
                bCheckRight = false;
        }
        else
        {
            // A leaf's own test overwrites any result from a left child.
            bAccept = pNode.accept(pred);
        }

        if ( bCheckRight && pNode.right() != null)
        {
            // When the right side is evaluated, its result alone becomes the answer; for AND with
            // a true left, that equals left AND right.
            bAccept = accept(pred, pNode.right());
        }

        return bAccept;
    }

    // Members

    PrefIPrediction m_nextPred;
    /**
     * Set when the filter option was present but failed to parse.
     */
    boolean m_bBadFilter;  
    PrefFilteredListIterator filteredIterator;
}
