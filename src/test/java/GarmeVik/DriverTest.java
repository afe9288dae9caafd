/*
 * Drives the JDBC entry points through DriverManager: URL parsing, validation of property names,
 * the config form, property info, and logging to a file or to java.util.logging. URLs carry
 * semicolon-separated Name=Value pairs after the jdbc:googledrive: or jdbc:cdata:googledrive:
 * prefix. A novalidation: or config: marker may follow the prefix.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverTest {

  @Test
  void driverManagerFindsTheDriverAndConnectsWithLogging(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("driver.log");
    // The quotes make the whole temp-dir path one value, and Verbosity=1 already logs the open and
    // close lines checked below.
    String url = "jdbc:googledrive:OAuthAccessToken=token1;URL=http://127.0.0.1:1;Logfile='" + log + "';Verbosity=1";
    assertTrue(DriverManager.getDriver(url) instanceof GoogleDriveDriver);
    try (Connection con = DriverManager.getConnection(url)) {
      DatabaseMetaData meta = con.getMetaData();
      assertEquals("26.0", meta.getDriverVersion());
      // getURL returns the URL exactly as it was given.
      assertEquals(url, meta.getURL());
      assertEquals("GoogleDrive", meta.getDatabaseProductName());
    }
    String text = Files.readString(log);
    assertTrue(text.contains("Connection opened") && text.contains("Connection closed"), text);
    // Per the JDBC contract, a URL the driver does not accept yields null rather than an
    // exception.
    assertNull(DriverManager.getDriver("jdbc:googledrive:").connect("jdbc:other:x", new Properties()));
  }

  @Test
  void propertyNamesAreCheckedUnlessNovalidation() throws Exception {
    SQLException refused = assertThrows(SQLException.class,
        () -> DriverManager.getConnection("jdbc:googledrive:OAuthAccessToken=t;Colour=blue"));
    // The message names the unknown property in lower case.
    assertTrue(refused.getMessage().contains("colour"), refused.getMessage());
    Properties info = new Properties();
    info.setProperty("Shade", "dark");
    // Properties entries are checked too, and the cdata prefix works like the short one.
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:cdata:googledrive:OAuthAccessToken=t", info));
    // The novalidation marker lets both the unknown URL property and the unknown Properties entry
    // through.
    DriverManager.getConnection("jdbc:googledrive:novalidation:OAuthAccessToken=t;Colour=blue", info).close();
  }

  @Test
  void configFormSetsDriverConfigOnlyAndDefaultsApply() throws Exception {
    DriverManager.getConnection("jdbc:cdata:googledrive:config:OAuthAccessToken=cfg;Verbosity=2").close();
    // The registry singleton keeps the settings after the connection closes, keyed by the text
    // after config:.
    ConnectionSettings settings = ConnectionSettingsRegistry.getInstance().find("OAuthAccessToken=cfg;Verbosity=2");
    assertEquals("true", settings.get("DriverConfigOnly"));
    assertEquals("2", settings.get("Verbosity"));
    // AuthScheme was not given, so it holds its default.
    assertEquals("OAuth", settings.get("AuthScheme"));
    assertEquals("cfg", settings.get("OAuthAccessToken"));
  }

  @Test
  void propertyInfoKeepsTheCodedOrderAndTheUrlValuesInAnyCase() throws Exception {
    // The prefix and property names match in any case, and null Properties is accepted.
    DriverPropertyInfo[] infos = new GoogleDriveDriver().getPropertyInfo(
        "JDBC:GoogleDrive:oauthaccesstoken=abc;PageSize=5;verbosity=3;AuthScheme=OAuthJWT", null);
    List<String> names = new ArrayList<>();
    for (DriverPropertyInfo info : infos) {
      names.add(info.name);
    }
    assertEquals(List.of("AuthScheme", "InitiateOAuth", "OAuthClientId", "OAuthClientSecret", "OAuthAccessToken"), names.subList(0, 5));
    // Every known property is listed in a fixed order, not only those given in the URL.
    assertEquals(72, infos.length);
    DriverPropertyInfo token = infos[names.indexOf("OAuthAccessToken")];
    assertEquals("abc", token.value);
    assertTrue(token.required);
    assertEquals("3", infos[names.indexOf("Verbosity")].value);
    assertEquals("5", infos[names.indexOf("PageSize")].value);
    assertEquals("OAuthJWT", infos[0].value);
    assertArrayEquals(new String[] {"OFF", "REFRESH", "GETANDREFRESH"}, infos[1].choices);
  }

  @Test
  void javaSyncLogReachesAJavaLoggingHandler() throws Exception {
    List<LogRecord> records = new ArrayList<>();
    // The local variable keeps the logger strongly reachable, because java.util.logging holds
    // named loggers weakly and a collected logger would drop the handler.
    Logger logger = Logger.getLogger("drivetest");
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { records.add(record); }
      @Override public void flush() {}
      @Override public void close() {}
    };
    logger.setUseParentHandlers(false);
    logger.addHandler(handler);
    DriverManager.getConnection("jdbc:googledrive:OAuthAccessToken=t;Logfile=JAVASYNCLOG://drivetest").close();
    logger.removeHandler(handler);
    assertTrue(records.stream().anyMatch(r -> r.getMessage().contains("Connection opened")));
    assertTrue(records.stream().anyMatch(r -> r.getMessage().contains("Connection closed")));
  }

  @Test
  void licenceIsInactive() {
    assertEquals("{\n  \"active\": false\n}", LicenseStatus.licenseJson());
  }
}
