package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Work that LMEventScheduler runs when its event comes due.
 */
public abstract class LMScheduleHandler implements Runnable
{
  public abstract void run();
}
