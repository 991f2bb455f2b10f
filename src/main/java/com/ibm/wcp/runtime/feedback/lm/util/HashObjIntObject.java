package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of ObjectIntTable.
 */
public class HashObjIntObject extends ObjectHashObject
{
  public int value;
}
