package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.tools.sifter.DoubleStats;

import java.util.Iterator;
import java.util.Vector;

/**
 * Vector of either user Mentors or item Mentors.
 */
public class MentorVector extends Vector
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Every element must be a Mentor, otherwise the cast throws ClassCastException.
	 */
	public void tally()
	{
		Mentor pMentor;
		Iterator mentorIter = iterator();
		while (mentorIter.hasNext())
		{
			pMentor = (Mentor)mentorIter.next();
			pMentor.tally();
		}
	}

	/**
	 * Get simple statistics on the coverages of pMentors in this vector.
	 * @param	stats		mean and std dev values are returned here.
	 * @returns	FALSE if Mentor vector is empty.
	 */
	public boolean getStats(DoubleStats stats)
	{
		int count = 0;
		double mean = 0.0;
		double dev_square = 0.0;
		double dev = 0.0;
		// Stats are zeroed first, so an empty vector leaves mean and stdDev at 0 and returns
		// false.
		stats.mean = 0;
		stats.stdDev = 0;
		Mentor pMentor;
		Iterator mentorIter = iterator();
		while (mentorIter.hasNext())
		{
			pMentor = (Mentor)mentorIter.next();
			dev = pMentor.getCoverage();
			mean		+= dev;
			dev_square	+= dev * dev;
			count++;
		}

		if (count == 0)
			return false;
		mean /= (double)(count);
		dev_square /= (double)count;
		// This is the population variance, dividing by count rather than count - 1. For coverages
		// 1 and 3: mean 2, E[X^2] 5, variance 1, stdDev 1.
		dev_square -= mean * mean;		// Var(X) = E[ (X - M) ^ 2] = E[ X ^ 2 ] - M ^ 2
		dev = Math.sqrt(dev_square);

		stats.mean		= mean;
		stats.stdDev	= dev;
		return true;
	}

	/**
	 * Get simple statistics on the contributions of pMentors in this vector.
	 * @param	stats		mean and std dev values are returned here.
	 * @returns		FALSE if Mentor vector is empty.
	 */
	public boolean getContributionStats(DoubleStats stats)
	{
		int count = 0;
		double mean = 0.0;
		double dev_square = 0.0;
		double dev = 0.0;
		stats.mean = 0;
		stats.stdDev = 0;
		Mentor pMentor;
		Iterator mentorIter = iterator();
		while (mentorIter.hasNext())
		{
			pMentor = (Mentor)mentorIter.next();
			// Same computation as getStats, applied to contribution counts instead of coverage.
			dev = pMentor.getNumContributed();
			mean		+= dev;
			dev_square	+= dev * dev;
			count++;
		}

		if (count == 0)
			return false;
		mean /= (double)(count);
		dev_square /= (double)count;
		dev_square -= mean * mean;		// Var(X) = E[ (X - M) ^ 2] = E[ X ^ 2 ] - M ^ 2
		dev = Math.sqrt(dev_square);

		stats.mean		= mean;
		stats.stdDev	= dev;
		return true;
	}

	/**
	 * Neighbor cutoff: mean coverage minus 1.5 standard deviations,
	 * but no less than a fifth of the mean.
	 */
	public double getThreshold()
	{
		// Now, get the statistics
		DoubleStats stats = new DoubleStats();
		// The result of getStats is not checked, so an empty vector gives a cutoff of 0.
		getStats(stats);
		double	cutoff = stats.mean - 1.5 * stats.stdDev;
		// With mean 10 and stdDev 4, the cutoff is 10 - 6 = 4, which stays above the floor of 2.
		// With stdDev 6 it would be -1, so the floor of 2 is used.
		if ( cutoff < stats.mean / 5 )
		{
			cutoff = (stats.mean / 5);
		}
		return cutoff;
	}
}
