/*
 * Builds a list of affinity scores, one for each of a rater's transactions of one type, and keeps
 * the list sorted with SaturnAffinity.lessThan. The main constructor first calls load(), which
 * here always returns false. It then walks the rater's transactions, scores each through the
 * static constructor that init chose, and sorts the result. init must run before any set is built,
 * otherwise every score is 0.0 and an error is printed. Sets can also be copied with setValue or
 * merged by the two-set constructor, which adds the ratings of ids found in both sets.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;
import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An affinity set -- a sorted collection of <#id,affinity> pairs (SaturnAffinity).
 */
public class SaturnAffinitySet extends PrefDBItem
{
    private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
	                                         "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
	                                         "US Government Users Restricted Rights - Use, duplication or " +
	                                         "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Holds SaturnAffinity objects; each constructor and setValue sorts it ascending with lessThan
     * before returning.
     */
    ArrayList  affinities_;
    /**
     * Number of item slots. With activityId -1 it is the item count times the size of the
     * transaction type set (50 items and a set of size 3 give 150), otherwise just the item count
     * (50). It stays 0 when there are no transactions, and in sets built by the no-arg or merging
     * constructors.
     */
    int        m_lNumItemType;

    /**
     * Static, so every set shares it; only init assigns it.
     */
    static SaturnAffinityConstructor  affinityConstructor_;

    /**
     * Passes flags 0 to the full constructor.
     */
    public SaturnAffinitySet(PrefRater rater, int transactionType, int activityId){
        this(rater, transactionType, activityId, 0);
    }

    public SaturnAffinitySet(PrefRater rater, int  transactionType) {
        // An activityId of -1 keeps transactions of every activity and switches the item-type
        // count to the multiplied form.
        this(rater, transactionType, -1, 0);
    }

    public SaturnAffinitySet(PrefRater rater, int  transactionType, int activityId, int flags) {
        super(rater.getDB(), flags);
        affinities_ = new ArrayList();
        m_lNumItemType = 0;

        // load() in this class always returns false, so the set is always computed from the rater;
        // an override returning true would leave it empty with a count of 0.
        if (load())
            return;

        int  numTransactions = rater.getNumTransactions(transactionType);
        if (numTransactions == 0)
            return;
        affinities_.ensureCapacity(numTransactions);

        if (activityId == -1)
        {
            m_lNumItemType = getDB().getNumItemIDs() * getDB().getTransactionTypeSet(transactionType).getSize();
        }
        else
        {
            m_lNumItemType = getDB().getNumItemIDs();
        }

        // The whole walk and the scoring run while holding the rater's mutex object.
        synchronized (rater.getMutex()) {
            for (Iterator i = rater.getTransactions(transactionType).getIterator(-1, activityId); i.hasNext();) 
            {
                PrefTransaction xaction = (PrefTransaction) i.next();
                double rating = computeAffinity(rater, xaction);
                SaturnAffinity affinity = new SaturnAffinity(xaction, rating);
                affinities_.add(affinity);
            }
        }
        Utilities.sort(affinities_, new Comparator() {
            public boolean compare(Object o1, Object o2) {
                SaturnAffinity a1 = (SaturnAffinity) o1;
                SaturnAffinity a2 = (SaturnAffinity) o2;
                return a1.lessThan(a2);
            }
        });
    }

    public SaturnAffinitySet() {
        affinities_  = new ArrayList();
    }

    /**
     * Takes the same SaturnAffinity objects from set instead of new ones, re-sorts them and copies
     * the item-type count.
     */
    public void setValue(SaturnAffinitySet set) {
        affinities_.clear();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            affinities_.add((SaturnAffinity) i.next());
        }
        Utilities.sort(affinities_, new Comparator() {
            public boolean compare(Object o1, Object o2) {
                SaturnAffinity a1 = (SaturnAffinity) o1;
                SaturnAffinity a2 = (SaturnAffinity) o2;
                return a1.lessThan(a2);
            }
        });
        m_lNumItemType = set.m_lNumItemType;
    }

    /**
     * Merges two sets. An id found in both gets a new affinity with the summed rating (0.4 and 0.3
     * give 0.7); an id found in only one reuses that set's object. m_lNumItemType is left at 0.
     */
    public SaturnAffinitySet(SaturnAffinitySet affSet1, SaturnAffinitySet affSet2) {
        affinities_ = new ArrayList();
        for (Iterator i = affSet1.iterator(); i.hasNext(); ) {
            SaturnAffinity affinity1 = (SaturnAffinity) i.next();
            SaturnAffinity affinity2 = affSet2.find(affinity1.id_);
            if (affinity2 == null) {
               affinities_.add(affinity1);
            } else {
               double rating = affinity1.itemRating_ + affinity2.itemRating_;
               XactionIdPair id = affinity1.id_;
               SaturnAffinity affinity = new SaturnAffinity(id.itemID_, id.activityID_, rating);
               affinities_.add(affinity);
            }
        }
        // This second pass adds only the ids missing from affSet1, so shared ids are not added
        // twice. Each find is a linear scan, so the merge costs time proportional to the product
        // of the two sizes.
        for (Iterator i = affSet2.iterator(); i.hasNext(); ) {
            SaturnAffinity affinity2 = (SaturnAffinity) i.next();
            if (affSet1.find(affinity2.id_) == null) {
               affinities_.add(affinity2);
            }
        }
        Utilities.sort(affinities_, new Comparator() {
        public boolean compare(Object o1, Object o2) {
            SaturnAffinity a1 = (SaturnAffinity) o1;
            SaturnAffinity a2 = (SaturnAffinity) o2;
            return a1.lessThan(a2);
         }
      });
    }

    public Iterator iterator() {
        return affinities_.iterator();
    }

    public int size() {
        return affinities_.size();
    }

    public SaturnAffinity find(int itemId, int activityId) {
        // The probe has rating 0.0; whether it matches an entry depends on SaturnAffinity.equals.
        // indexOf scans the list in order and does not use the sort order.
        SaturnAffinity aff = new SaturnAffinity(itemId, activityId, 0.0);
        int index = affinities_.indexOf(aff);
        if (index >= 0) {
            return (SaturnAffinity) affinities_.get(index);
        } else {
            return null;
        }
    }

    public SaturnAffinity find(XactionIdPair id) {
        return find(id.itemID_, id.activityID_);
    }

    public double computeAffinity(PrefRater rater, PrefTransaction xaction) {
        if (affinityConstructor_ != null) {
            // The transaction value is cast to int before it is passed on, which drops any
            // fractional part.
            return affinityConstructor_.compute(rater,xaction.getItemID(), xaction.getActivityID(), (int)xaction.getValue());
        } else {
            System.err.println("SaturnAffinitySet.computeAffinity called when no affinityConstructor was specified");
            return 0.0;
        }
    }

    /**
     * Returns maximum positive affinity in set, or 0.0 if there is none.
     */
    public double maxAffinity() {
        double maxAffinity = 0.0;
        // Checks every entry in a linear scan and does not use the sort order.
        for (Iterator i = this.iterator(); i.hasNext(); ) {
            SaturnAffinity aff = (SaturnAffinity) i.next();
            if(aff.itemRating_ > maxAffinity){
               maxAffinity = aff.itemRating_;
            }  
        }
        return maxAffinity;
    }

    public int getNumItemType(){
        return m_lNumItemType;
    }

    public static void init(SaturnEngine engine, PrefTransactionTypeSet ttypeSet)
    {
        // A missing key falls back to "simple", and so does any unrecognised name. "weighted"
        // selects SatAffConstructorChkOut. A call replaces the constructor used by every set built
        // afterwards.
        String constructor = engine.getStringConfigValue("engine.saturn.affinity.constructor");

        if (constructor == null)
            constructor = "simple";
        
        if (constructor.equalsIgnoreCase("flat"))
        {
            affinityConstructor_ = new SatAffConstructorFlat();
        }
        else if (constructor.equalsIgnoreCase("decay"))
        {
            affinityConstructor_ = new SatAffConstructorDecay(engine);
        }
        else if (constructor.equalsIgnoreCase("weighted"))
        {
            affinityConstructor_ = new SatAffConstructorChkOut(engine);
        }
        else
        {
            affinityConstructor_ = new SatAffConstructorSimple(engine);
        }
    }

    @Override
    public boolean load()
    {
        return false;
    }

    @Override
    public boolean commit()
    {
        // Like load, unlock and remove, this reports failure, so nothing in this class is
        // persisted.
        return false;
    }

    public boolean lock()
    {
        return false;
    }

    @Override
    public boolean unlock()
    {
        return false;
    }

    @Override
    public boolean remove()
    {
        return false;
    }

    @Override
    public int getFieldType(String name)
    {
        // Field accessors report type 0 and no fields, so name-based field access never succeeds
        // for these sets.
        return 0;
    }

    @Override
    public boolean getField(String name, PrefField field)
    {
        return false;
    }

    @Override
    public boolean setField(String name, PrefField field)
    {
        return false;
    }
}
