package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of the int-keyed tables.
 */
public class PrimativeHashObject
{
  public int key;
  public PrimativeHashObject next;
}
