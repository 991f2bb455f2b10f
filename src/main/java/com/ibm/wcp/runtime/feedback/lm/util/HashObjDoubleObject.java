package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of ObjectDoubleTable.
 */
public class HashObjDoubleObject extends ObjectHashObject
{
  public double value;
}
