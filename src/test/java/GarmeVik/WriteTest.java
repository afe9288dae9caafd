/*
 * Puts comments and a permission into DriveStandIn's data through the driver, reads them back with
 * SELECTs and checks the request lines the server logged. The first test walks two comments
 * through insert, an update by key and a delete by a non-key condition; the second checks rules
 * that differ per table: an ownership transfer flag, a view that cannot be updated, the allowed
 * Action values and a read-only column.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE against a stand-in of their own. */
class WriteTest extends StandInTest {
  @Test
  void commentsAreInsertedUpdatedAndDeletedByKeyOrByAnyCondition() throws Exception {
    try (Connection con = connect("")) {
      List<String> keys = new ArrayList<>();
      // RETURN_GENERATED_KEYS makes each insert yield one row holding the new comment's Id, which
      // the update below needs to change only the second draft.
      PreparedStatement insert = con.prepareStatement("INSERT INTO Comments (FileId, Content) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
      for (String content : List.of("Draft one", "Draft two")) {
        insert.setString(1, "dPlan");
        insert.setString(2, content);
        assertEquals(1, insert.executeUpdate());
        ResultSet key = insert.getGeneratedKeys();
        assertTrue(key.next());
        keys.add(key.getString("Id"));
      }
      Statement st = con.createStatement();
      assertEquals(1, st.executeUpdate("UPDATE Comments SET Content = 'Draft edited' WHERE FileId = 'dPlan' AND Id = '" + keys.get(1) + "'"));
      assertEquals(List.of("Draft edited", "Draft one"), column(st.executeQuery(
          "SELECT Content FROM Comments WHERE FileId = 'dPlan' AND Content LIKE 'Draft%' ORDER BY Content"), 1));
      // The count is taken after the SELECT above, so only the DELETE's own requests are checked.
      int before = drive.requests().size();
      // Content LIKE is not a key, so the driver is expected to find the matching comments first
      // and then send one DELETE per comment: two rows, two requests.
      assertEquals(2, st.executeUpdate("DELETE FROM Comments WHERE FileId = 'dPlan' AND Content LIKE 'Draft%'"));
      assertEquals(2, listings(before).stream().filter(r -> r.startsWith("DELETE /drive/v3/files/dPlan/comments/")).count());
      assertEquals(List.of("Budget link is missing", "Can we move the launch to May?"), column(st.executeQuery(
          "SELECT Content FROM Comments WHERE FileId = 'dPlan' ORDER BY Content"), 1));
    }
  }

  @Test
  void theCodedRulesOfEachTableReachTheRequest() throws Exception {
    try (Connection con = connect(""); Statement st = con.createStatement()) {
      int before = drive.requests().size();
      // An Owner role is expected to add transferOwnership=true to the create request.
      st.executeUpdate("INSERT INTO Permissions (ResourceId, Role, Type, EmailAddress) VALUES ('oReport', 'Owner', 'User', 'bob@example.com')");
      assertTrue(listings(before).get(0).startsWith("POST /drive/v3/files/oReport/permissions?transferOwnership=true"), listings(before).toString());
      // Role and Type come back in lower case, although they were inserted capitalised.
      assertEquals(List.of("owner user"), roles(st, "SELECT Role, Type FROM Permissions WHERE ResourceId = 'oReport' AND EmailAddress = 'bob@example.com'"));
      SQLException docs = assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE Docs SET Name = 'x' WHERE Id = 'dPlan'"));
      assertEquals("The table 'Docs' cannot be updated.", docs.getMessage());
      SQLException action = assertThrows(SQLException.class,
          () -> st.executeUpdate("INSERT INTO Replies (FileId, CommentId, Action) VALUES ('sBudget', 'YzM', 'close')"));
      assertEquals("Invalid value for Action. Allowed values are 'Resolve' or 'Reopen'.", action.getMessage());
      // Kind cannot be set, and the message lists only that column, not Content as well.
      SQLException kind = assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE Comments SET Kind = 'x', Content = 'y' WHERE FileId = 'dPlan' AND Id = 'YzE'"));
      assertEquals("The following column(s) cannot be updated: Kind", kind.getMessage());
    }
  }

  private static List<String> roles(Statement st, String sql) throws SQLException {
    List<String> roles = new ArrayList<>();
    ResultSet rs = st.executeQuery(sql);
    while (rs.next()) {
      roles.add(rs.getString(1) + " " + rs.getString(2));
    }
    return roles;
  }
}
