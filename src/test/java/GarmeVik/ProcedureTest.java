/*
 * Runs stored procedures three ways: through a call escape, through a prepared EXEC with
 * placeholders, or through a plain EXEC with Name = value inputs. It then checks the result row,
 * the requests the drive server recorded, and the data left behind, read back with SELECT or
 * DownloadFile.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stored procedures, each run against a stand-in of their own. */
class ProcedureTest extends StandInTest {
  /**
   * Asserts that the query has a first row and returns the result set already positioned on it.
   */
  private static ResultSet exec(Connection con, String sql) throws SQLException {
    ResultSet rs = con.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    return rs;
  }

  @Test
  void copyResourceThroughACallableStatement() throws Exception {
    // The placeholders bind in order to the source Id, the new name and the parent, as the copy's
    // name and parent confirm.
    try (Connection con = connect(""); CallableStatement call = con.prepareCall("{call CopyResource(?, ?, ?)}")) {
      call.setString(1, "dPlan");
      call.setString(2, "Plan copy");
      call.setString(3, "fArchive");
      ResultSet rs = call.executeQuery();
      assertTrue(rs.next());
      assertTrue(rs.getBoolean("Success"));
      ResultSet copy = exec(con, "SELECT Name, ParentIds FROM Files WHERE Id = '" + rs.getString("CopiedFileID") + "'");
      assertEquals("Plan copy fArchive", copy.getString(1) + " " + copy.getString(2));
    }
  }

  @Test
  void aWatchIsSubscribedThenStopped() throws Exception {
    try (Connection con = connect("")) {
      ResultSet watch = exec(con, "EXEC SubscribeToFileChanges FileId = 'dPlan', Id = 'channel-1', Address = 'https://example.com/hook', Expiration = 1900000000000");
      assertEquals(List.of("channel-1", "dPlan", "1900000000000"), List.of(watch.getString("Id"), watch.getString("ResourceId"), watch.getString("Expiration")));
      assertTrue(exec(con, "EXEC StopWatchingResources Id = 'channel-1', ResourceId = 'dPlan'").getBoolean("Success"));
      // Once stopped, the channel is gone, so stopping it again fails.
      SQLException again = assertThrows(SQLException.class, () -> con.createStatement().executeQuery("EXEC StopWatchingResources Id = 'channel-1', ResourceId = 'dPlan'"));
      assertTrue(again.getMessage().contains("Channel not found"), again.getMessage());
    }
  }

  @Test
  void getInfoReadsTheAboutRecord() throws Exception {
    try (Connection con = connect("")) {
      ResultSet info = exec(con, "EXEC GetInfo");
      assertEquals("ada@example.com", info.getString("UserEmailAddress"));
      // 16106127360 exceeds the int range, so the limit is read with getLong.
      assertEquals(16106127360L, info.getLong("StorageLimitBytes"));
    }
  }

  @Test
  void emptyTrashEmptiesTheUsersOrTheGivenDrivesTrash() throws Exception {
    int before = drive.requests().size();
    try (Connection con = connect("")) {
      assertTrue(exec(con, "EXEC EmptyTrash DriveId = '0ASharedDriveOne'").getBoolean("Success"));
      // Emptying one shared drive's trash leaves the user's own trashed file in place.
      assertEquals(List.of("draft-old.txt"), column(con.createStatement().executeQuery("SELECT Name FROM Files WHERE Trashed = true"), 1));
      assertTrue(exec(con, "EXEC EmptyTrash").getBoolean("Success"));
      assertEquals(List.of(), column(con.createStatement().executeQuery("SELECT Name FROM Files WHERE Trashed = true"), 1));
    }
    List<String> sent = listings(before);
    assertEquals("DELETE /drive/v3/files/trash?driveId=0ASharedDriveOne", sent.get(0));
    // The query between the two calls accounts for index 1, and the second DELETE carries no
    // driveId.
    assertEquals("DELETE /drive/v3/files/trash", sent.get(2));
  }

  @Test
  void anUploadedStreamDownloadsAgainAndALargeFileGoesInChunks() throws Exception {
    try (Connection con = connect("")) {
      CallableStatement upload = con.prepareCall("EXEC UploadFile Name = 'notes.txt', MIMEType = 'text/plain', ParentIds = 'fProjects', Content = ?");
      // A line feed and bytes of 0x80 and above (not UTF-8) must come back as they were sent.
      byte[] small = {'r', 'o', 'u', 'n', 'd', '\n', 't', 'r', 'i', 'p', (byte) 0x80, (byte) 0xff, (byte) 0xc3};
      // The stream binds as the Content input and must reach the server byte for byte.
      upload.setBinaryStream(1, new ByteArrayInputStream(small));
      ResultSet uploaded = upload.executeQuery();
      assertTrue(uploaded.next());
      String id = uploaded.getString("Id");
      ResultSet download = exec(con, "EXEC DownloadFile Id = '" + id + "'");
      // DownloadFile returns the content Base64-encoded in FileData.
      assertArrayEquals(small, Base64.getDecoder().decode(download.getString("FileData")));
      assertEquals("fProjects", exec(con, "SELECT ParentIds FROM Files WHERE Id = '" + id + "'").getString(1));
      int before = drive.requests().size();
      byte[] large = new byte[2_500_000];
      for (int i = 0; i < large.length; i++) {
        // Because 31 is odd, each run of 256 consecutive indexes yields all 256 byte values.
        large[i] = (byte) (i * 31);
      }
      // This call passes the content as a Base64 string in FileData rather than as a stream.
      CallableStatement chunked = con.prepareCall("EXEC UploadFile Name = 'big.bin', ChunkSize = 1, FileData = ?");
      chunked.setString(1, Base64.getEncoder().encodeToString(large));
      ResultSet big = chunked.executeQuery();
      assertTrue(big.next());
      // With ChunkSize = 1, the 2,500,000 bytes go up in three resumable PUT requests.
      assertEquals(3, listings(before).stream().filter(r -> r.startsWith("PUT /upload/drive/v3/files?uploadType=resumable")).count());
      // The size and a full download confirm that the chunks were joined in order.
      assertEquals(2_500_000L, exec(con, "SELECT Size FROM Files WHERE Id = '" + big.getString("Id") + "'").getLong(1));
      assertArrayEquals(large, Base64.getDecoder().decode(exec(con, "EXEC DownloadFile Id = '" + big.getString("Id") + "'").getString("FileData")));
    }
  }

  @Test
  void anAuthorizationCodeIsExchangedForATokenTheDriveTakes() throws Exception {
    String token;
    try (Connection con = connect(";OAuthClientId=client-1;OAuthClientSecret=secret-1")) {
      // The verifier is exchanged using the client id and secret set on the connection, and a
      // refresh token comes back too.
      ResultSet tokens = exec(con, "EXEC GetOAuthAccessToken Verifier = 'code-from-google'");
      token = tokens.getString("OAuthAccessToken");
      assertNotNull(tokens.getString("OAuthRefreshToken"));
    }
    // A new connection holding only the returned token must be accepted.
    try (Connection con = java.sql.DriverManager.getConnection("jdbc:googledrive:OAuthAccessToken=" + token + ";URL=" + drive.baseUrl())) {
      assertEquals("Ada Lovelace", exec(con, "EXEC GetAuthenticatedUserInfo").getString("Name"));
    }
  }

  @Test
  void aLicenceIsRefusedAndAMissingInputNamed(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("licence.lic");
    try (Connection con = connect(""); Statement st = con.createStatement()) {
      SQLException refused = assertThrows(SQLException.class,
          () -> st.executeQuery("EXEC SYS_ACTIVATELICENSE ProductKey = 'KEY-1', FileLocation = '" + file + "'"));
      assertTrue(refused.getMessage().startsWith("The licence server refused"), refused.getMessage());
      // An EXEC that lacks a required input fails with an error naming that input.
      SQLException missing = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CopyResource Id = 'dPlan'"));
      assertEquals("The procedure 'CopyResource' needs a value for its input 'NewName'.", missing.getMessage());
    }
    // The refused activation leaves no licence file behind and leaves the licence status
    // unchanged.
    assertFalse(Files.exists(file));
    assertEquals("{\n  \"active\": false\n}", LicenseStatus.licenseJson());
  }
}
