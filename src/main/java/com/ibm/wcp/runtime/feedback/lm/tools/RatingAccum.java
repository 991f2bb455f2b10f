/*
 * Keeps a running sum, sum of squares and count, so mean and variance come out without storing the
 * ratings; accum may be called any number of times between reads.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

/*
* Accumulates ratings and calculates their average and variance
*/
public class RatingAccum
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Example Vendor.";
	

	public RatingAccum()
	{
		m_total = 0f;
		m_totalSqd = 0f;
		m_count = 0;
	}

	public void accum(double rating)
	{
		m_total += rating;
		m_totalSqd += rating*rating;
		m_count ++;
	}

	public double getAverage()
	{
		// Zero ratings yield 0 instead of a division by zero.
		if (m_count != 0)
		{
			return m_total / m_count;
		}
		else
		{
			return 0.0;
		}
	}

	public int getCount()
	{ return m_count; }

	public double getTotal()
	{ return m_total; }

	public double getTotalSquares()
	{ return m_totalSqd; }

	public double getVariance()
	{
		if (m_count != 0)
		{
			double mean = m_total / m_count;
			// Divides by count, not count-1: ratings 2 and 4 give 20/2 - 3*3 = 1.
			return m_totalSqd / m_count - mean * mean; // VARIANCE = EXX - EX*EX
		}
		else
		{
			return 0.0;
		}
	}

	double m_total;
	double m_totalSqd;
	double m_ratablity;
	int m_count;
}
