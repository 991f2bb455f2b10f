package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Chain node of the object-keyed tables.
 */
public class ObjectHashObject
{
  public Object key;
  public ObjectHashObject next;
}
