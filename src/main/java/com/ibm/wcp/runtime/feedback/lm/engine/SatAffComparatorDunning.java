/*
 * Scores two affinity sets as 1000 divided by one more than |H(i)+H(j)−H(combined)|, truncated to
 * an int. H is a rating-weighted entropy in bits. A difference of 0 scores 1000, and a difference
 * of 4 scores 1000/5 = 200.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import java.util.Iterator;

public class SatAffComparatorDunning extends SaturnAffinityComparator
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  // Return a similarity score of two sets of affinities
  public int similarity(SaturnAffinitySet siSet,
                        SaturnAffinitySet sjSet)
    {

      return (int) (1000.0/(java.lang.Math.abs(WeightedEntropy(siSet)+WeightedEntropy(sjSet) - WeightedEntropy(new SaturnAffinitySet(siSet,sjSet)))+ 1));
    }

  private double WeightedEntropy(SaturnAffinitySet set)
    {
      // Adds −r·log2(r/total) over every positive rating r. Ratings 1 and 1 give a total of 2 and
      // probabilities of 0.5, so the result is 1+1 = 2.
      double wEntropy = 0;
      double totalObs = 0;
      for(Iterator it = set.iterator(); it.hasNext();)
        {
          SaturnAffinity saff = (SaturnAffinity)it.next();
          totalObs += saff.itemRating_;
        }

      // An empty set or an all-zero set has entropy 0, which also avoids dividing by zero below.
      if (totalObs == 0) return 0;

      for(Iterator it = set.iterator(); it.hasNext();)
        {
          SaturnAffinity saff = (SaturnAffinity)it.next();
          if (saff.itemRating_>0)
          {
              double prob = (saff.itemRating_/ totalObs);
              if (0 == prob) continue;
              wEntropy = wEntropy -  saff.itemRating_* log2(prob); // This is the entropy of this case
          }
        }


      return wEntropy;
    }

  private double log2(double x)
    {
      // Uses change of base from the natural logarithm.
      return java.lang.Math.log(x) / java.lang.Math.log(2);
    }

}
