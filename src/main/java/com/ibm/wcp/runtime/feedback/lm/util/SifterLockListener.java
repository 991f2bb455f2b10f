package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Told by SifterLock whether a block of users was taken for sifting.
 */
public interface SifterLockListener
{
  void sifterLockAcquired(IntList users);

  void sifterLockFailed();
}
