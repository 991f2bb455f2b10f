package com.ibm.wcp.runtime.feedback.lm.engine;

/**
 * Running totals of transaction counts: adjusted and raw.
 */
public class ScorePair
{
  double adjCount_;
  double count_;
}
