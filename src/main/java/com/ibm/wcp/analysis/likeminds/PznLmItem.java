package com.ibm.wcp.analysis.likeminds;

/**
 * A resource of the site, named by its id and the collection that holds it.
 */
public interface PznLmItem
{
  String getResourceId();

  String getResourceCollectionName();
}
