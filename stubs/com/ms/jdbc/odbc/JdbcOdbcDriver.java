// Stand-in for the old JDBC-ODBC bridge driver, written for this project. It maps an ODBC data
// source name to a real JDBC URL given by a system property.
package com.ms.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts jdbc:odbc:NAME URLs (anything after a ';' is ignored) and connects to the JDBC URL in
 * the system property odbc.NAME, e.g. -Dodbc.lps31=jdbc:derby:/path/db. The user and password
 * are passed on unchanged. Loading the class with Class.forName registers it.
 */
public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public JdbcOdbcDriver() {
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String dsn = url.substring(PREFIX.length());
        int semi = dsn.indexOf(';');
        if (semi >= 0) {
            dsn = dsn.substring(0, semi);
        }
        String target = System.getProperty("odbc." + dsn);
        if (target == null || target.trim().length() == 0) {
            throw new SQLException("No JDBC URL for ODBC data source '" + dsn
                + "'; set -Dodbc." + dsn + "=<jdbc url>");
        }
        return DriverManager.getConnection(target, info != null ? info : new Properties());
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
