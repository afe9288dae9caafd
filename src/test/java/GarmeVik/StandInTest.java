package GarmeVik;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import standin.DriveStandIn;

/** Tests that run SQL through the driver against a Drive stand-in of their own, loaded from the seed. */
abstract class StandInTest {
  /**
   * Shared by every test of a class and never reset, so tests compare request counts and see one
   * another's writes.
   */
  static DriveStandIn drive;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 takes a free port; this token is the only one accepted, and connect passes the same
    // one.
    drive = DriveStandIn.start(0, Path.of("stubs/drive-seed.json"), "select-token");
  }

  @AfterAll
  static void stop() {
    drive.stop();
  }

  static Connection connect(String extra) throws SQLException {
    // extra is appended as is, so it must begin with ';'.
    return DriverManager.getConnection("jdbc:googledrive:OAuthAccessToken=select-token;URL=" + drive.baseUrl() + extra);
  }

  static List<String> column(ResultSet rs, int index) throws SQLException {
    List<String> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getString(index));
    }
    return values;
  }

  /** The requests sent since the given request count, decoded. */
  static List<String> listings(int since) {
    List<String> sent = new ArrayList<>();
    for (String request : drive.requests().subList(since, drive.requests().size())) {
      // Decoded so tests can match plain text such as q values.
      sent.add(URLDecoder.decode(request, StandardCharsets.UTF_8));
    }
    return sent;
  }
}
