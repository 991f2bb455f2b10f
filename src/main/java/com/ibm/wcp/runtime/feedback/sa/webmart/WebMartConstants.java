package com.ibm.wcp.runtime.feedback.sa.webmart;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys of the database products, and the JDBC driver names (upper case) that name them.
 * Utilities.determineDB turns a key into the database type that picks the SQL dialect.
 */
public class WebMartConstants
{
  public static final Integer KEY_DB2 = new Integer(0);
  public static final Integer KEY_ORL = new Integer(1);
  public static final Integer KEY_MSSQL = new Integer(2);
  public static final Integer KEY_CLOUDSCAPE = new Integer(3);
  public static final Integer KEY_INFORMIX = new Integer(4);
  public static final Integer KEY_DB2390 = new Integer(5);

  /**
   * Upper-cased JDBC driver name to database key. Derby speaks the Cloudscape dialect.
   */
  public static final Map DRIVERS_TO_DB = new HashMap();

  static
  {
    DRIVERS_TO_DB.put("APACHE DERBY EMBEDDED JDBC DRIVER", KEY_CLOUDSCAPE);
    DRIVERS_TO_DB.put("APACHE DERBY NETWORK CLIENT JDBC DRIVER", KEY_CLOUDSCAPE);
  }
}
