package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Told by PrefAppLock whether the application lock was taken.
 */
public interface AppLockListener
{
  void lockAcquired();

  void lockFailed();
}
