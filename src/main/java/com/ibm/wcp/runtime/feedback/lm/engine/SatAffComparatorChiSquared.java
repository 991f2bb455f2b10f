package com.ibm.wcp.runtime.feedback.lm.engine;

import java.util.Iterator;

/**
 * Chi-squared score of a 2x2 table built from the rating totals of two affinity sets.
 */
public class SatAffComparatorChiSquared extends SaturnAffinityComparator
{
    public SatAffComparatorChiSquared(double totalObs)
    {
      totalObs_=totalObs;
    }

  // Return a similarity score of two sets of affinities
  public int similarity(SaturnAffinitySet siSet,
                        SaturnAffinitySet sjSet)
    {
      // Without observations every ratio below would divide by zero.
      if ((totalObs_) == 0) return 0;
      double aij,bij,aibj,ijTot;
      aij= aibj= bij= ijTot = 0;

      // Sum ratings present in both sets and only in set i
      for(Iterator it = siSet.iterator(); it.hasNext();)
        {
          SaturnAffinity saffi = (SaturnAffinity)(it.next());
          SaturnAffinity saffj = sjSet.find(saffi.id_);
          if (saffj!=null)
            {
              // Both sets have this rating
              aij += saffi.itemRating_;
            }
          else
            {
              // affinity in set i, none in j
              bij += saffi.itemRating_;
            }
        }

      // Next get total value in j so we can find the part only in j.
      for(Iterator it = sjSet.iterator(); it.hasNext();)
        {
          SaturnAffinity saffj = (SaturnAffinity)(it.next());
          ijTot += saffj.itemRating_;
        }
      // Part only in j is j's whole total minus the shared part.
      aibj = ijTot - aij;
      // Observations in neither set.
      double cij = (totalObs_ - aij - bij - aibj);

      double PaAndB      = (aij+bij)/totalObs_;
      double PbAndA      = (aij+aibj)/totalObs_;

      // Expected cell counts under independence: row share times column share times the total.
      double Eaij             = PaAndB*PbAndA*totalObs_;
      double EaibNotj         = (1-PaAndB)*PbAndA*totalObs_;
      double EbjNota          = PaAndB*(1-PbAndA)*totalObs_;
      double EabNotc          = (1-PaAndB)*(1-PbAndA)*totalObs_;

      double x2TestTerm1 = (aij - Eaij)*(aij - Eaij) / Eaij;
      double x2TestTerm2 = (bij - EbjNota)*(bij - EbjNota) / EbjNota;
      double x2TestTerm3 = (aibj - EaibNotj)*(aibj - EaibNotj) / EaibNotj;
      double x2TestTerm4 = (cij - EabNotc)*(cij - EabNotc) / EabNotc;
      // The divisions above already ran. Java doubles give infinity or NaN instead of throwing,
      // and those terms are discarded when any expected count is zero.
      if ((Eaij == 0.0) || (EaibNotj == 0.0) || (EbjNota == 0.0) || (EabNotc == 0.0)) return 0;
      double Chi2Test    = x2TestTerm1 + x2TestTerm2 + x2TestTerm3 + x2TestTerm4;
      if (Double.isNaN(Chi2Test)) return 0;

      // The cast truncates toward zero, so scores below 1 become 0.
      return (int)Chi2Test;
    }

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  double totalObs_;
}
