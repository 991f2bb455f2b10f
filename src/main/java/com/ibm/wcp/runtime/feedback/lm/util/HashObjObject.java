package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of UnsortedIntObjectTable.
 */
public class HashObjObject extends PrimativeHashObject
{
  public Object value;
}
