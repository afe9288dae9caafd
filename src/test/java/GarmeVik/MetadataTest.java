/*
 * Compares DatabaseMetaData listings and INFORMATION_SCHEMA results with fixed row lists drawn
 * from the scripts, and checks that sys_connect reports a bad token as an error. It also counts
 * log lines to see whether column metadata comes from the server or from the cache. connect
 * appends extra properties given as a suffix that starts with a semicolon.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DatabaseMetaData, INFORMATION_SCHEMA, sys_connect and the metadata cache. */
class MetadataTest extends StandInTest {
  /**
   * Each row becomes its named columns joined by single spaces; a SQL NULL shows as the text null.
   */
  private static List<String> rows(ResultSet rs, String... labels) throws SQLException {
    List<String> rows = new ArrayList<>();
    while (rs.next()) {
      List<String> values = new ArrayList<>();
      for (String label : labels) {
        values.add(rs.getString(label));
      }
      rows.add(String.join(" ", values));
    }
    return rows;
  }

  @Test
  void tablesColumnsKeysAndProcedureColumnsOfTheScripts() throws Exception {
    try (Connection con = connect("")) {
      DatabaseMetaData meta = con.getMetaData();
      // P% is a LIKE pattern, and null types return tables and views alike, each with its type.
      assertEquals(List.of("Permissions TABLE", "Photos VIEW"), rows(meta.getTables(null, null, "P%", null), "TABLE_NAME", "TABLE_TYPE"));
      assertEquals(List.of("Photos"), rows(meta.getTables("GoogleDrive", "GoogleDrive", "P%", new String[] {"VIEW"}), "TABLE_NAME"));
      // The system tables are listed under the SYSTEM TABLE type.
      assertEquals(List.of("Sys_Connect", "Sys_Indexes"), rows(meta.getTables(null, null, "%", new String[] {"SYSTEM TABLE"}), "TABLE_NAME"));
      ResultSet columns = meta.getColumns(null, null, "Comments", "%Time");
      // NULLABLE 1 is DatabaseMetaData.columnNullable.
      assertEquals(List.of("CreatedTime 3 1 " + Types.TIMESTAMP, "ModifiedTime 4 1 " + Types.TIMESTAMP),
          rows(columns, "COLUMN_NAME", "ORDINAL_POSITION", "NULLABLE", "DATA_TYPE"));
      // The key is composite and comes back in KEY_SEQ order.
      assertEquals(List.of("Id 1", "FileId 2"), rows(meta.getPrimaryKeys(null, null, "Comments"), "COLUMN_NAME", "KEY_SEQ"));
      // COLUMN_TYPE 1 is procedureColumnIn and 3 is procedureColumnResult. The pattern %Id% also
      // matches ParentIDs and CopiedFileID, so it ignores case.
      assertEquals(List.of("Id 1 0", "ParentIDs 1 1", "CopiedFileID 3 1"),
          rows(meta.getProcedureColumns(null, null, "CopyResource", "%Id%"), "COLUMN_NAME", "COLUMN_TYPE", "NULLABLE"));
      // getProcedures leaves out system procedures, even though SYS_CLEARMETADATACACHE runs below.
      assertEquals(List.of(), rows(meta.getProcedures(null, null, "SYS_%"), "PROCEDURE_NAME"));
    }
  }

  @Test
  void informationSchemaViewsAnswerAndAnUnknownOneIsNotSupported() throws Exception {
    try (Connection con = connect("")) {
      // IS_KEY is compared as a boolean and read back as true or false.
      assertEquals(List.of("Id string true", "FileId string true", "Content string false"), rows(con.createStatement().executeQuery(
          "SELECT COLUMN_NAME, DATA_TYPE, IS_KEY FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Comments' AND (IS_KEY = true OR COLUMN_NAME = 'Content') "
              + "ORDER BY ORDINAL_POSITION"), "COLUMN_NAME", "DATA_TYPE", "IS_KEY"));
      SQLException unknown = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT * FROM INFORMATION_SCHEMA.SEQUENCES"));
      assertEquals("The SQL statement 'SELECT * FROM INFORMATION_SCHEMA.SEQUENCES' is not supported.", unknown.getMessage());
    }
  }

  @Test
  void sysConnectTestsTheToken() throws Exception {
    try (Connection con = connect("")) {
      // A valid token answers with an empty result, not an error.
      assertFalse(con.createStatement().executeQuery("SELECT * FROM sys_connect").next());
    }
    try (Connection con = DriverManager.getConnection("jdbc:googledrive:OAuthAccessToken=wrong;URL=" + drive.baseUrl())) {
      SQLException refused = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT * FROM sys_connect"));
      // A refused token raises an SQLException whose message begins with the HTTP status.
      assertTrue(refused.getMessage().startsWith("HTTP 401"), refused.getMessage());
    }
  }

  @Test
  void aClearedCacheReadsTheColumnsAgain(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("meta.log");
    try (Connection con = connect(";Verbosity=3;Logfile='" + log + "'")) {
      DatabaseMetaData meta = con.getMetaData();
      meta.getColumns(null, null, "Files", "Name").close();
      meta.getColumns(null, null, "Files", "Size").close();
      // The second getColumns is served from the cache, so the read is logged once.
      assertEquals(1, Files.readAllLines(log).stream().filter(l -> l.contains("Reading TableColumns of Files")).count());
      // Clearing the TableColumns cache for Files makes the next lookup read the columns again.
      con.createStatement().executeQuery("EXEC SYS_CLEARMETADATACACHE CacheType = 'TableColumns', Name = 'Files'");
      assertTrue(meta.getColumns(null, null, "Files", "Name").next());
      assertEquals(2, Files.readAllLines(log).stream().filter(l -> l.contains("Reading TableColumns of Files")).count());
    }
  }
}
