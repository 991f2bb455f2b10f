/*
 * Reads the shipped resource bundles through Resources: the hosts map, application strings, labels
 * and SQL by key. A missing help key gives null.
 */
package com.ibm.wcp.analysis.likeminds.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shipped bundles. */
public class ResourcesTest
{
  @Test
  public void hostsAndStrings()
  {
    // The shipped bundle holds one host, host1, whose value lists host name and port.
    assertEquals("{host1=localhost,8080}", Resources.getHosts().toString());
    assertEquals("localhost", Resources.getAppString("Hostname"));
    assertEquals("8080", Resources.getAppString("Portnumber"));
    assertEquals("Host name", Resources.getLabelString("Hostname"));
    assertEquals("select name from lps_cfg", Resources.getSQLString("ConfigNames"));
    assertEquals(null, Resources.getHelpString("no such key"));
  }
}
