package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Holds a boolean that a method hands back to its caller.
 */
public class BoolContainer
{
  public boolean value;
}
