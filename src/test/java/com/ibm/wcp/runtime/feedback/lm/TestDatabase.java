package com.ibm.wcp.runtime.feedback.lm;

import com.ibm.wcp.runtime.feedback.lm.tools.LpsConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A new Derby database made from the shipped schema, settings and config rows, as the README
 * does it: schema.sql, then LpsConfig -load lps_cfg.properties. Each test class runs in its own
 * JVM (PrefDB is a singleton), so each gets its own database.
 */
public final class TestDatabase
{
  public static final Path RESOURCES = Paths.get("src/main/resources");

  public final Path root;
  public final String url;

  private TestDatabase(Path root)
  {
    this.root = root;
    this.url = "jdbc:derby:" + root.resolve("db").toAbsolutePath();
  }

  /** Creates the database and points lm.root.dir at its settings. */
  public static TestDatabase create() throws Exception
  {
    Path root = Files.createTempDirectory(Paths.get("target"), "lmdb");
    TestDatabase db = new TestDatabase(root);
    List<String> settings = new ArrayList<String>();
    for (String line : Files.readAllLines(RESOURCES.resolve("likeminds.properties"), StandardCharsets.UTF_8))
      settings.add(line.startsWith("db.dburl=") ? "db.dburl=" + db.url + ";create=true" : line);
    Files.write(root.resolve("likeminds.properties"), settings, StandardCharsets.UTF_8);
    System.setProperty("lm.root.dir", root.toString());
    db.run(new String(Files.readAllBytes(RESOURCES.resolve("schema.sql")), StandardCharsets.UTF_8));
    new LpsConfig().main.run(new String[] {"-load", RESOURCES.resolve("lps_cfg.properties").toString()});
    return db;
  }

  /** Runs SQL statements, each ended by a semicolon; lines starting with -- are left out. */
  public void run(String sql) throws Exception
  {
    StringBuilder text = new StringBuilder();
    for (String line : sql.split("\n"))
      if (!line.trim().startsWith("--"))
        text.append(line).append('\n');
    try (Connection c = connect(); Statement s = c.createStatement())
    {
      for (String stmt : text.toString().split(";"))
        if (stmt.trim().length() > 0)
          s.execute(stmt);
    }
  }

  /** The rows of a query, each as its columns' strings, joined by '|'. */
  public List<String> rows(String query) throws Exception
  {
    List<String> rows = new ArrayList<String>();
    try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query))
    {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next())
      {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= n; i++)
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        rows.add(row.toString());
      }
    }
    return rows;
  }

  public Connection connect() throws Exception
  {
    return DriverManager.getConnection(url + ";create=true");
  }

  public File file(String name)
  {
    return root.resolve(name).toFile();
  }
}
