/*
 * Counts the HTTP requests the drive server records, to show how WHERE and ON conditions are
 * planned. A contradiction sends no request, an OR of key values becomes one request per value,
 * and a join passes an outer Id into the inner request. Join rows and function results are
 * compared with fixed lists.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WHERE planning, joins and SQL functions, against the stand-in's seed. */
class PlanTest extends StandInTest {
  /**
   * Joins columns 1 and 2 with a slash; a SQL NULL shows as null, which is how left-join misses
   * appear.
   */
  private static List<String> pairs(ResultSet rs) throws SQLException {
    List<String> pairs = new ArrayList<>();
    while (rs.next()) {
      pairs.add(rs.getString(1) + "/" + rs.getString(2));
    }
    return pairs;
  }

  @Test
  void aWhereThatCanNeverHoldSendsNoRequestAndWarns() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect(""); Statement st = con.createStatement()) {
      // Name cannot equal both a and b, so the result is empty and the statement carries a
      // warning.
      assertFalse(st.executeQuery("SELECT Name FROM Files WHERE Name = 'a' AND Name = 'b'").next());
      assertTrue(st.getWarnings().getMessage().contains("can never be true"), st.getWarnings().getMessage());
      // A comparison with NULL is never true, so this OR is also answered without a request.
      assertFalse(st.executeQuery("SELECT Name FROM Files WHERE Name = NULL OR Name = NULL").next());
    }
    // The count is read after both queries, so an unchanged count shows that neither reached the
    // server.
    assertEquals(before, drive.requests().size());
  }

  @Test
  void anOrOfKeyValuesIsOneRequestPerValue() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect("")) {
      assertEquals(List.of("YzE", "YzI"), column(con.createStatement().executeQuery(
          "SELECT Id FROM Comments WHERE FileId = 'dPlan' AND (Id = 'YzE' OR Id = 'YzI') ORDER BY Id"), 1));
    }
    List<String> sent = listings(before);
    // Two Id values give two requests, each fetching one comment by its own path, in the order
    // listed.
    assertEquals(2, sent.size(), sent.toString());
    assertTrue(sent.get(0).startsWith("GET /drive/v3/files/dPlan/comments/c1?") && sent.get(1).startsWith("GET /drive/v3/files/dPlan/comments/c2?"),
        sent.toString());
    // With a condition the API does not take, every request keeps FileId and lists the file's comments.
    try (Connection con = connect("")) {
      assertEquals(List.of("YzE"), column(con.createStatement().executeQuery(
          "SELECT Id FROM Comments WHERE FileId = 'dPlan' AND Author = 'Bob Byte' AND (Id = 'YzE' OR Id = 'YzI')"), 1));
    }
  }

  @Test
  void innerAndLeftJoinsPairTheRowsTheOnConditionMatches() throws Exception {
    try (Connection con = connect("")) {
      // The inner join keeps only files that have comments: one row for Budget 2025 and two for
      // Project plan.
      assertEquals(List.of("Budget 2025/Check Q3 totals", "Project plan/Budget link is missing", "Project plan/Can we move the launch to May?"),
          pairs(con.createStatement().executeQuery("SELECT f.Name, c.Content FROM Files f JOIN Comments c ON c.FileId = f.Id ORDER BY f.Name, c.Content")));
      // The left join keeps every file under fProjects, with null content where no comment
      // matches.
      assertEquals(List.of("Archive/null", "Budget 2025/Check Q3 totals", "demo.mov/null", "Meeting notes/null",
          "Project plan/Budget link is missing", "Project plan/Can we move the launch to May?", "report.pdf/null"),
          pairs(con.createStatement().executeQuery("SELECT f.Name, c.Content FROM Files f LEFT JOIN Comments c ON c.FileId = f.Id "
              + "WHERE f.ParentIds = 'fProjects' ORDER BY f.Name, c.Content")));
      // A pair whose keys match but whose ON condition does not is no row of an inner join.
      assertEquals(List.of("Budget 2025/Bob Byte", "Project plan/Bob Byte"), pairs(con.createStatement().executeQuery(
          "SELECT f.Name, c.Author FROM Files f JOIN Comments c ON c.FileId = f.Id AND c.Author <> f.OwnerName ORDER BY f.Name")));
    }
  }

  @Test
  void anIdOfTheFilesIsCarriedToTheCommentsRequestAndLogged(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("plan.log");
    int before = drive.requests().size();
    try (Connection con = connect(";Verbosity=3;Logfile='" + log + "'")) {
      // WHERE fixes f.Id, and ON c.FileId = f.Id carries that value into the Comments request.
      assertEquals(List.of("Project plan/Budget link is missing", "Project plan/Can we move the launch to May?"), pairs(con.createStatement().executeQuery(
          "SELECT f.Name, c.Content FROM Files f JOIN Comments c ON c.FileId = f.Id WHERE f.Id = 'dPlan' ORDER BY c.Content")));
    }
    List<String> sent = listings(before);
    // One request fetches the files, then one lists only the comments of dPlan.
    assertEquals(2, sent.size(), sent.toString());
    assertTrue(sent.get(1).startsWith("GET /drive/v3/files/dPlan/comments?"), sent.toString());
    // At Verbosity 3 the log records the ON-criteria propagation that produced this.
    assertTrue(Files.readString(log).contains("ON criteria propagation (equal source columns)\nc.FileId == f.Id"));
  }

  @Test
  void scalarAndWindowFunctionsInTheSelectListAndWhere() throws Exception {
    try (Connection con = connect("")) {
      // ROW_NUMBER counts by ascending Name while the rows come back descending, so it runs from 4
      // down to 1.
      ResultSet rs = con.createStatement().executeQuery("SELECT ROW_NUMBER() OVER (ORDER BY Name) AS n, Name, ISNULL(Description, 'none') AS d, "
          + "CHARINDEX('o', Name) AS o, CHARINDEX('o', Name, 50) AS z, DATEFROMPARTS(2025, 6, 1) AS day FROM Files "
          + "WHERE ParentIds = 'fProjects' AND CHARINDEX('t', Name) > 0 ORDER BY Name DESC");
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
        rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getInt(4) + " " + rs.getInt(5) + " " + rs.getDate(6));
      }
      // CHARINDEX is one-based and gives 0 when the character is absent: o is the tenth character
      // of Meeting notes and missing from Budget 2025. A start of 50 lies past every name, so that
      // column is 0. The WHERE keeps only names that contain a lower-case t.
      assertEquals(List.of("4 report.pdf none 4 0 2025-06-01", "3 Project plan Milestones and owners 3 0 2025-06-01",
          "2 Meeting notes none 10 0 2025-06-01", "1 Budget 2025 none 0 0 2025-06-01"), rows);
      // Month 13 is refused with an error that names the month.
      SQLException month = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT DATEFROMPARTS(2025, 13, 1) FROM Drives"));
      assertEquals("Function: Month is not a valid value.", month.getMessage());
    }
  }
}
