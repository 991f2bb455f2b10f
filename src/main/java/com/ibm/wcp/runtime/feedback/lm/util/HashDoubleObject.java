package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of IntDoubleTable.
 */
public class HashDoubleObject extends PrimativeHashObject
{
  public double value;
}
