package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of IntBoolTable.
 */
public class HashBoolObject extends PrimativeHashObject
{
  public boolean value;
}
