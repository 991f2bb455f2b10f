package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Holds an int that a method hands back to its caller.
 */
public class IntContainer
{
  public int value;
}
