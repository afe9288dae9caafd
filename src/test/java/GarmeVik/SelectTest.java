/*
 * Runs SELECT statements through the driver over JDBC against the DriveStandIn server that
 * StandInTest starts, and checks both the rows and the decoded request lines the server logged.
 * The tests share that server's growing request log, so each one notes the log's size first and
 * later reads only its own requests through listings. Together they fix which conditions, sorts
 * and limits become Drive parameters and which stay on the rows, along with paging, corpora,
 * direct gets, nested tables, batching, activities and exact error messages.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SelectTest extends StandInTest {
  @Test
  void filteredOrderedLimitedSelectOnFilesPushesTheQuery() throws Exception {
    // The log already holds the requests of earlier tests, so every later check of sent requests
    // starts from this count.
    int before = drive.requests().size();
    // Both conditions, the sort and the limit are expected to travel in one listing: the bare date
    // widens to a midnight timestamp in q, LIMIT 2 becomes pageSize=2 and ORDER BY Name becomes
    // orderBy=name.
    try (Connection con = connect(""); ResultSet rs = con.createStatement().executeQuery(
        "SELECT Name, Starred, ModifiedTime FROM Files WHERE Starred = true AND ModifiedTime > '2025-05-01' ORDER BY Name LIMIT 2")) {
      ResultSetMetaData meta = rs.getMetaData();
      assertEquals(Types.BOOLEAN, meta.getColumnType(2));
      assertEquals(Types.TIMESTAMP, meta.getColumnType(3));
      assertEquals(List.of("Budget 2025", "mountain.png"), column(rs, 1));
    }
    List<String> sent = listings(before);
    // Exactly one request, so no further page is asked for once the two rows arrive; the list
    // itself serves as the failure message.
    assertEquals(1, sent.size(), sent.toString());
    assertTrue(sent.get(0).contains("q=(starred = true and modifiedTime > '2025-05-01T00:00:00')&pageSize=2&orderBy=name"), sent.get(0));
  }

  @Test
  void viewSelectWithAParameterAsksForItsMimeTypeAndParent() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect("");
        PreparedStatement ps = con.prepareStatement("SELECT Name FROM Docs WHERE ParentIds = ? ORDER BY ModifiedTime DESC")) {
      ps.setString(1, "fProjects");
      assertEquals(List.of("Meeting notes", "Project plan"), column(ps.executeQuery(), 1));
      // The doubled quotes in the SQL literal give single quotes, so the Query column hands the
      // raw q text name contains 'plan' or starred = true to the driver.
      assertEquals(List.of("Project plan"), column(con.createStatement().executeQuery(
          "SELECT Name FROM Docs WHERE Query = 'name contains ''plan'' or starred = true'"), 1));
    }
    List<String> sent = listings(before);
    assertTrue(sent.get(0).contains("q=mimeType='application/vnd.google-apps.document' and ('fProjects' in parents)"), sent.toString());
    // An OR in the Query column stays within the view's mime type.
    assertTrue(sent.get(1).contains("q=mimeType='application/vnd.google-apps.document' and (name contains 'plan' or starred = true)"), sent.toString());
  }

  @Test
  void pagesAreFollowedAndTrashedFilesLeftOut() throws Exception {
    int before = drive.requests().size();
    List<String> names;
    // With PageSize=4 the 15 visible files come in four pages of 4, 4, 4 and 3; DriveStandIn's
    // page tokens are row offsets, so the fourth request carries pageToken=12.
    try (Connection con = connect(";PageSize=4")) {
      names = column(con.createStatement().executeQuery("SELECT Name FROM Files"), 1);
    }
    // The trashed file is left out by default, and Team handbook is too, because it lies in a
    // shared drive (see the next test) and the default corpus holds only files outside shared
    // drives.
    assertEquals(15, names.size(), names.toString());
    assertFalse(names.contains("draft-old.txt"));
    assertFalse(names.contains("Team handbook"));
    List<String> sent = listings(before);
    assertEquals(4, sent.size());
    assertTrue(sent.get(3).contains("pageToken=12"), sent.get(3));
    try (Connection con = connect("")) {
      // Naming Trashed in the WHERE replaces the default filter, so only the trashed file comes
      // back.
      assertEquals(List.of("draft-old.txt"), column(con.createStatement().executeQuery("SELECT Name FROM Files WHERE Trashed = true"), 1));
    }
  }

  @Test
  void driveIdAndSupportsAllDrivesChooseTheCorpus() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect(";SupportsAllDrives=true")) {
      // A DriveId equality is expected to become the driveId parameter with corpora=drive rather
      // than a q term; SupportsAllDrives is needed because DriveStandIn refuses every corpus but
      // user unless supportsAllDrives and includeItemsFromAllDrives are true.
      assertEquals(List.of("Team folder", "Team handbook", "Team roster"), column(con.createStatement().executeQuery(
          "SELECT Name FROM Files WHERE DriveId = '0ASharedDriveOne' ORDER BY Name"), 1));
      // Without a DriveId the same connection asks for corpora=allDrives, so shared-drive files
      // are counted as well: 19 rather than the 15 seen above.
      assertEquals(19, column(con.createStatement().executeQuery("SELECT Name FROM Files"), 1).size());
    }
    List<String> sent = listings(before);
    assertTrue(sent.get(0).contains("driveId=0ASharedDriveOne&supportsAllDrives=true&corpora=drive&includeItemsFromAllDrives=true"), sent.get(0));
    assertTrue(sent.get(1).contains("corpora=allDrives"), sent.get(1));
  }

  @Test
  void conditionsTheApiCannotTakeAreEvaluatedOnTheRows() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect("")) {
      // LIKE cannot be sent, and an OR is sent only when both sides can be, so no q goes out and
      // every condition is applied to the rows. The rows show LIKE ignoring case ('proj%' finds
      // Project plan and Projects) and Name sorted without regard to case, since demo.mov comes
      // before Project plan.
      assertEquals(List.of("demo.mov", "Project plan", "Projects", "trip.mp4"), column(con.createStatement().executeQuery(
          "SELECT Name FROM Files WHERE Name LIKE 'proj%' OR (Size > 3000000 AND NOT Starred = true) ORDER BY Name"), 1));
    }
    assertFalse(listings(before).get(0).contains("q="), listings(before).get(0));
  }

  @Test
  void anOrGoesIntoTheQueryOnlyWhenBothSidesDoAndAnEmptyAndAddsNothing() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect("")) {
      assertEquals(List.of("demo.mov", "mountain.png", "Projects", "trip.mp4"), column(con.createStatement().executeQuery(
          "SELECT Name, Size FROM Files WHERE Name = 'Projects' OR Size > 3000000 ORDER BY Name"), 1));
      // Only the name equality is expected in q: the bracketed AND of Size and NOT Starred cannot
      // be sent and adds nothing, as the '&' right after the name term in the check below shows.
      assertEquals(List.of("trip.mp4"), column(con.createStatement().executeQuery(
          "SELECT Name FROM Files WHERE Name = 'trip.mp4' AND (Size > 3000000 AND NOT Starred = true)"), 1));
    }
    List<String> sent = listings(before);
    assertFalse(sent.get(0).contains("q="), sent.get(0));
    assertTrue(sent.get(1).contains("q=(name = 'trip.mp4')&"), sent.get(1));
  }

  @Test
  void idEqualityIsADirectGet() throws Exception {
    int before = drive.requests().size();
    // An Id equality is expected to fetch the one file with a GET by id instead of a listing,
    // asking in fields for id, mimeType and trashed plus what the chosen columns need: name,
    // parents for ParentIds and owners(emailAddress) for OwnerEmail.
    try (Connection con = connect(""); ResultSet rs = con.createStatement().executeQuery(
        "SELECT Name, Folder, ParentIds, OwnerEmail FROM Files WHERE Id = 'dPlan'")) {
      assertTrue(rs.next());
      assertEquals("Project plan", rs.getString("Name"));
      assertFalse(rs.getBoolean("Folder"));
      assertEquals("fProjects", rs.getString(3));
      assertEquals("ada@example.com", rs.getString(4));
      assertFalse(rs.next());
      assertTrue(listings(before).get(0).startsWith("GET /drive/v3/files/dPlan?fields=id,mimeType,trashed,name,parents,owners(emailAddress)"),
          listings(before).toString());
      // An unknown id gives an empty result rather than an exception, although DriveStandIn
      // answers that GET with a 404.
      assertFalse(con.createStatement().executeQuery("SELECT Name FROM Files WHERE Id = 'missing'").next());
    }
  }

  @Test
  void nestedTablesAndDrivesReadWithTheirKeysFilled() throws Exception {
    try (Connection con = connect("")) {
      ResultSet drives = con.createStatement().executeQuery("SELECT Id, CanShare, ItemURL FROM Drives WHERE Hidden = false");
      assertTrue(drives.next());
      assertEquals("0ASharedDriveOne", drives.getString(1));
      assertTrue(drives.getBoolean(2));
      assertEquals("https://drive.google.com/drive/folders/0ASharedDriveOne", drives.getString(3));
      assertFalse(drives.next());
      ResultSet comments = con.createStatement().executeQuery("SELECT Id, FileId, OriginalCommentId FROM Comments WHERE FileId = 'dPlan' ORDER BY Id");
      assertTrue(comments.next());
      assertEquals(List.of("YzE", "dPlan", "c1"), List.of(comments.getString(1), comments.getString(2), comments.getString(3)));
      assertEquals(List.of("dPlan"), column(con.createStatement().executeQuery("SELECT FileId FROM Revisions WHERE FileId = 'dPlan'"), 1));
      assertEquals(List.of("dPlan", "dPlan"), column(con.createStatement().executeQuery("SELECT ResourceId FROM Permissions WHERE ResourceId = 'dPlan'"), 1));
      // Replies cannot be read without FileId, and the error message has to name that column.
      SQLException missing = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT * FROM Replies WHERE CommentId = 'YzE'"));
      assertTrue(missing.getMessage().contains("FileId"), missing.getMessage());
    }
  }

  @Test
  void repliesAreFoundByAnEncodedCommentIdOrThroughEveryComment() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect("")) {
      // With CommentId given, the driver is expected to go straight to that comment's replies,
      // putting c1, the OriginalCommentId that Comments showed for YzE, in the path; with only
      // FileId it lists the file's comments once with their replies nested. Both ways give the
      // same rows.
      assertEquals(List.of("YzE:r1", "YzE:r2"), replies(con, "WHERE FileId = 'dPlan' AND CommentId = 'YzE'"));
      assertEquals(List.of("YzE:r1", "YzE:r2"), replies(con, "WHERE FileId = 'dPlan'"));
    }
    List<String> sent = listings(before);
    assertTrue(sent.get(0).startsWith("GET /drive/v3/files/dPlan/comments/c1/replies?"), sent.get(0));
    assertTrue(sent.get(1).startsWith("GET /drive/v3/files/dPlan/comments?") && sent.get(1).contains("fields=comments(id,replies("), sent.get(1));
  }

  private static List<String> replies(Connection con, String where) throws SQLException {
    List<String> keys = new ArrayList<>();
    ResultSet rs = con.createStatement().executeQuery("SELECT CommentId, OriginalReplyId FROM Replies " + where + " ORDER BY OriginalReplyId");
    while (rs.next()) {
      keys.add(rs.getString(1) + ":" + rs.getString(2));
    }
    return keys;
  }

  @Test
  void permissionsOfEveryFileComeInSeveralBatches() throws Exception {
    int before = drive.requests().size();
    // With BatchSize=5, reading the permissions of every file without a ResourceId is expected to
    // go out as three multipart batch POSTs rather than one request per file.
    try (Connection con = connect(";BatchSize=5")) {
      List<String> files = column(con.createStatement().executeQuery("SELECT ResourceId FROM Permissions"), 1);
      assertEquals(17, files.size());
      assertTrue(files.containsAll(List.of("fProjects", "oData", "sBudget")));
    }
    assertEquals(3, listings(before).stream().filter(r -> r.startsWith("POST /batch/drive/v3")).count());
  }

  @Test
  void activitiesHaveTheirTypesAndNeedAnItemOrAFolder() throws Exception {
    try (Connection con = connect("")) {
      // ParentFolderId, the ActionType list and the Time bound together pick two activities under
      // fProjects; each row also shows how item, action, actor, user and target types are named.
      ResultSet rs = con.createStatement().executeQuery("SELECT ItemId, ItemType, PrimaryActionType, ActorType, UserType, TargetType, ParentFolderId "
          + "FROM Activities WHERE ParentFolderId = 'fProjects' AND ActionType IN ('CREATE', 'RENAME') AND Time > '2025-02-01'");
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
        rows.add(String.join(" ", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)));
      }
      assertEquals(List.of("dNotes FILE RENAME USER KNOWN_USER DRIVE_ITEM fProjects", "fArchive FOLDER CREATE USER KNOWN_USER DRIVE_ITEM fProjects"), rows);
      assertEquals(3, column(con.createStatement().executeQuery("SELECT ItemId FROM Activities WHERE ItemId = 'dPlan'"), 1).size());
      SQLException neither = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT * FROM Activities"));
      assertTrue(neither.getMessage().startsWith("Either the 'ItemId' column or the 'ParentFolderId' column"), neither.getMessage());
    }
  }

  @Test
  void unknownColumnsAndTablesAreClearErrors() throws Exception {
    try (Connection con = connect("")) {
      SQLException column = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT Colour FROM Files"));
      assertEquals("Invalid column name 'Colour' for table 'Files'.", column.getMessage());
      SQLException table = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT * FROM Spreadsheets"));
      assertEquals("Table 'Spreadsheets' does not exist.", table.getMessage());
    }
  }
}
