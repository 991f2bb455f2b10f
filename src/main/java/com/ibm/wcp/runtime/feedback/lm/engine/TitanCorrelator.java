package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRatingIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;

/**
 * Holds mean, variance, covariance and correlation over the items two raters have both rated with
 * a seen rating, or one rater against item average ratings when there is no second rater. It also
 * holds a lazily computed linear fit of rater one's ratings on the second variable.
 */
public class TitanCorrelator {
    private static final String COPYRIGHT = ("Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, (C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.");

    /**
     * Construct null correlator.
     * 
     * @param engine
     *            Engine associated with this correlator
     */
    public TitanCorrelator(TitanEngine engine) {
        // Leaves both raters null and every count at zero, so getWeight returns 0 without touching
        // a rater.
        m_pEngine = engine;
        m_count = 0;
        m_skew = m_scale = 0.0;
    }

    /**
     * Construct correlator between a pair of ratings sets.
     * 
     * @param engine
     *            Engine associated with this correlator
     * @param p1
     *            rater 1
     * @param p2
     *            rater 2
     */
    public TitanCorrelator(TitanEngine engine, PrefRater p1, PrefRater p2) {
        m_pEngine = engine;
        m_pRater1 = p1;
        m_pRater2 = p2;
        m_count = 0;
        m_skew = m_scale = 0.0;
        // The fields are set before init, but init sets them again itself.
        init(p1, p2);
    }

    /**
     * Construct correlator of a single variable.
     * 
     * @param engine
     *            Engine associated with this correlator
     * @param rater
     *            rater
     */
    public TitanCorrelator(TitanEngine engine, PrefRater rater) {
        m_pEngine = engine;
        m_skew = m_scale = 0.0;
        init(rater);
    }

    /**
     * Initializes correlator.
     * 
     * @param p1
     *            rater 1
     * @param p2
     *            rater 2
     */
    public void init(PrefRater p1, PrefRater p2) {
        double n = 0.0;
        m_pRater1 = p1;
        m_pRater2 = p2;
        m_count1 = m_pRater1.getNumRatings();
        m_count2 = m_pRater2.getNumRatings();
        PrefRater p = p1;
        PrefRater q = p2;
        boolean swapped = false;
        // Iterates the rater with fewer ratings and looks each item up in the other. On a tie, p1
        // is iterated.
        if (p1.getNumRatings() > p2.getNumRatings()) {
            p = p2;
            q = p1;
            swapped = true;
        }
        m_count = 0;
        double a = 0.0, b = 0.0, c = 0.0, d = 0.0, e = 0.0;
        Object a1, a2;
        // Both mutexes are always taken in rater ID order so that two threads correlating the same
        // pair cannot deadlock. Equal IDs give the same mutex twice, which Java monitors allow.
        if (p.getID() < q.getID()) {
            a1 = p.getMutex();
            a2 = q.getMutex();
        } else {
            a1 = q.getMutex();
            a2 = p.getMutex();
        }
        synchronized (a1) {
            synchronized (a2) {
                PrefIRatingIterator pi = p.getRatingsI(m_pEngine
                        .getRatingSetID());
                p.getDB();
                while (pi.hasMoreElements()) {
                    // x is read before nextElement(), so it pairs with the itemID that call
                    // returns. Keep this order.
                    double x = pi.getRating().getValue();
                    int itemID = pi.nextElement();
                    if (m_pEngine.getPrivate().getRatingSetInfo().isSeenRated(
                            (short) x)) {
                        PrefIRating qir = q.getRatingI(itemID, m_pEngine
                                .getRatingSetID());
                        if (qir != null
                                && m_pEngine.getPrivate().getRatingSetInfo()
                                        .isSeenRated((short) qir.getValue())) {
                            double y = qir.getValue();
                            a += x * x;
                            b += y * y;
                            c += x * y;
                            d += x;
                            e += y;
                            // c and m_count do not depend on which rater is iterated. Only the
                            // per-rater sums are swapped back below.
                            m_count++;
                        }
                    }
                }
            }
        }
        // Restores p1's sums to a and d, so that mean1 and variance1 always belong to p1 and not
        // to the smaller rater.
        if (swapped) {
            n = a;
            a = b;
            b = n;
            n = d;
            d = e;
            e = n;
        }
        // With no shared seen ratings, the means, variances and rho keep their earlier values,
        // which are 0 on a new object.
        if (m_count != 0) {
            m_mean1 = d / m_count;
            m_mean2 = e / m_count;
            // Population variance as E[x²] − mean². For example, x = 2 and 4 give a = 20, so 20/2
            // − 3² = 1.
            m_variance1 = a / m_count - m_mean1 * m_mean1;
            m_variance2 = b / m_count - m_mean2 * m_mean2;
            m_covariance = c / m_count - m_mean1 * m_mean2;
            // Two constant series count as perfectly correlated, while a single constant series
            // counts as uncorrelated. This also keeps sqrt away from a zero product.
            if (m_variance1 == 0.0 && m_variance2 == 0.0) {
                m_rho = 1.0;
            } else if (m_variance1 == 0.0 || m_variance2 == 0.0) {
                m_rho = 0.0;
            } else {
                m_rho = m_covariance / Math.sqrt(m_variance1 * m_variance2);
            }
        }
    }

    /**
     * Initializes correlator for single variable.
     * 
     * @param p
     *            rater
     */
    public void init(PrefRater p) {
        m_pRater1 = p;
        m_pRater2 = null;
        m_count1 = m_pRater1.getNumRatings();
        // Here the second count is the number of item IDs in the rater's database, not a rating
        // count.
        m_count2 = m_pRater1.getDB().getNumItemIDs();
        p = m_pRater1;
        m_count = 0;
        double a = 0.0, b = 0.0, c = 0.0, d = 0.0, e = 0.0;
        synchronized (p.getMutex()) {
            PrefIRatingIterator pi = p.getRatingsI(m_pEngine
                    .getRatingSetID());
            p.getDB();
            while (pi.hasMoreElements()) {
                double x = pi.getRating().getValue();
                int itemID = pi.nextElement();
                if (m_pEngine.getPrivate().getRatingSetInfo().isSeenRated(
                        (short) x)) {
                    // The second variable is the item's average rating, so every seen rating of p
                    // is paired.
                    double y = getEngine().getPrivate().getAverageRating(
                            itemID);
                    a += x * x;
                    b += y * y;
                    c += x * y;
                    d += x;
                    e += y;
                    m_count++;
                }
            }
        }
        if (m_count != 0) {
            m_mean1 = d / m_count;
            m_mean2 = e / m_count;
            m_variance1 = a / m_count - m_mean1 * m_mean1;
            m_variance2 = b / m_count - m_mean2 * m_mean2;
            m_covariance = c / m_count - m_mean1 * m_mean2;
            if (m_variance1 == 0.0 && m_variance2 == 0.0) {
                m_rho = 1.0;
            } else if (m_variance1 == 0.0 || m_variance2 == 0.0) {
                m_rho = 0.0;
            } else {
                m_rho = m_covariance / Math.sqrt(m_variance1 * m_variance2);
            }
        }
    }

    /**
     * Returns correlation.
     * 
     * @return the correlation
     */
    public double getCorrelation() {
        return m_rho;
    }

    /**
     * Returns mean.
     * 
     * @return the mean
     */
    public double getMean1() {
        return m_mean1;
    }

    /**
     * Returns mean.
     * 
     * @return the mean
     */
    public double getMean2() {
        return m_mean2;
    }

    /**
     * Returns variance.
     * 
     * @return the variance
     */
    public double getVariance1() {
        return m_variance1;
    }

    /**
     * Returns variance.
     * 
     * @return the variance
     */
    public double getVariance2() {
        return m_variance2;
    }

    /**
     * Returns covariance.
     * 
     * @return the covariance
     */
    public double getCovariance() {
        return m_covariance;
    }

    /**
     * Returns number of items involved in the correlation.
     * 
     * @return the count
     */
    public int getCount() {
        return m_count;
    }

    /**
     * Returns number of ratings in one variable.
     * 
     * @return the count
     */
    public int getCount1() {
        return m_count1;
    }

    /**
     * Returns number of ratings in one variable.
     * 
     * @return the count
     */
    public int getCount2() {
        return m_count2;
    }

    /**
     * Returns skew.
     * 
     * @return the skew
     */
    public double getSkew() {
        // compute stats
        computeScaleSkew();
        return m_skew;
    }

    /**
     * Returns scale.
     * 
     * @return the scale
     */
    public double getScale() {
        // compute stats
        computeScaleSkew();
        return m_scale;
    }

    /**
     * Returns the weight for a pair of variables.
     * 
     * @return the weight
     */
    public double getWeight() {
        // The cast happens before the multiply, so the product is formed in double and cannot
        // overflow int.
        double pp = (double) m_count1 * m_count2;
        // the denominator might be zero; return weight zero in this case
        if (pp == 0.0)
            return 0.0;

        double p = m_pRater1.getDB().getNumItemIDs();
        double swp = getEngine().getPrivate().getWeightSharedPower();
        // weight = rho · (p·count / (count1·count2))^swp. For example, p = 100, count = 10, count1
        // = 20 and count2 = 50 give a base of 1, so the weight equals rho.
        double weight = getCorrelation()
                * Math.pow(p * getCount() / pp, swp);
        return weight;
    }

    /**
     * compute scale and skew between vertical pair.
     * 
     * @return true if successful
     */
    public boolean computeScaleSkew() {
        // check if already computed
        if (m_skew != 0.0 || m_scale != 0.0)
            return true;
        else if (!(m_variance1 > 0.0 && m_variance2 > 0.0)) {
            // Constant rater-one ratings: the fit is the flat line at mean1. Otherwise the second
            // variable is constant, and an identity fit is used.
            if (m_variance1 <= 0.0) {
                m_scale = 0.0;
                m_skew = m_mean1;
            } else {
                m_scale = 1.0;
                m_skew = 0.0;
            }
            return true;
        }

        // compute scale and skew
        double v = 0.0;
        double xxsum = 0.0;

        // must lock in predictable order to prevent deadlock
        Object a1, a2;
        // A single rater locks its one mutex twice. This mirrors the ordering used in init.
        if (m_pRater2 == null) {
            a1 = a2 = m_pRater1.getMutex();
        } else if (m_pRater1.getID() < m_pRater2.getID()) {
            a1 = m_pRater1.getMutex();
            a2 = m_pRater2.getMutex();
        } else {
            a1 = m_pRater2.getMutex();
            a2 = m_pRater1.getMutex();
        }

        // loop over ratings
        synchronized (a1) {
            synchronized (a2) {
                PrefIRatingIterator pi = m_pRater1.getRatingsI(m_pEngine
                        .getRatingSetID());
                m_pRater1.getDB();
                while (pi.hasMoreElements()) {
                    double x = pi.getRating().getValue();
                    int id = pi.nextElement();
                    // skip unseen ratings
                    if (m_pEngine.getPrivate().getRatingSetInfo()
                            .isSeenRated((short) x)) {
                        // retrieve from one or two variables
                        if (m_pRater2 != null) {
                            PrefIRating qi = m_pRater2.getRatingI(id, m_pEngine
                                    .getRatingSetID());
                            if (qi != null
                                    && m_pEngine.getPrivate()
                                            .getRatingSetInfo().isSeenRated(
                                                    (short) qi.getValue())) {
                                double y = qi.getValue();
                                double u = y - m_mean2;
                                xxsum += u * u;
                                // Using x instead of x − mean1 gives the same sum, because u sums
                                // to zero over the pairs that produced mean2.
                                v += u * x;
                            }
                        } else {
                            double y = getEngine().getPrivate()
                                    .getAverageRating(id);
                            double u = y - m_mean2;
                            xxsum += u * u;
                            v += u * x;
                        }
                    }
                }

                // compute skew and scale
                m_scale = v / xxsum;
                m_skew = m_mean1 - m_mean2 * m_scale;
            }
        }
        return true;
    }

    /** Returns engine */
    private TitanEngine getEngine() {
        return m_pEngine;
    }

    /** engine associated with this correlator */
    TitanEngine m_pEngine;

    /** Rater one */
    PrefRater m_pRater1;

    /** Rater two */
    PrefRater m_pRater2;

    /** correlation */
    double m_rho;

    /** mean one */
    double m_mean1;

    /** mean two */
    double m_mean2;

    /** variance one */
    double m_variance1;

    /** variance two */
    double m_variance2;

    /** covariance */
    double m_covariance;

    /** number of shared items */
    int m_count;

    /** number of ratings for rater one */
    int m_count1;

    /** number of ratings for rater two */
    int m_count2;

    /** skew between rater one and two */
    double m_skew;

    /** scale between rater one and two */
    double m_scale;

}
