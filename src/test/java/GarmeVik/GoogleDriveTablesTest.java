/*
 * Checks the embedded script registry. Under the Google Drive driver name, in any case, it must
 * hold exactly the scripts in SCRIPTS, resolve each one to its script text and share one
 * definitions list. An unknown driver name must yield empty answers.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class GoogleDriveTablesTest {

  /**
   * Upper-case names of every expected script; comparing TreeSets ignores order.
   */
  private static final Set<String> SCRIPTS = new TreeSet<>(List.of(
      "ACTIVITIES.RSD", "COMMENTS.RSD", "DOCS.RSD", "DRIVES.RSD", "FILES.RSD", "FOLDERS.RSD",
      "PERMISSIONS.RSD", "PHOTOS.RSD", "REPLIES.RSD", "REVISIONS.RSD", "SHEETS.RSD", "SYS_CONNECT.RSD",
      "SYS_INDEXES.RSD", "VIDEOS.RSD", "SYS_EXTENSIONCOLUMNS.RSD", "COPYRESOURCE.RSB", "CREATEFOLDER.RSB",
      "CREATESHORTCUT.RSB", "DELETERESOURCE.RSB", "DOWNLOADFILE.RSB", "EMPTYTRASH.RSB",
      "GETAUTHENTICATEDUSERINFO.RSB", "GETDOCUMENTCONTENT.RSB", "GETINFO.RSB", "GETOAUTHACCESSTOKEN.RSB",
      "GETOAUTHAUTHORIZATIONURL.RSB", "LOCKFILE.RSB", "MOVERESOURCE.RSB", "MOVETOTRASH.RSB",
      "REFRESHOAUTHACCESSTOKEN.RSB", "RESTOREFROMTRASH.RSB", "REVOKETOKEN.RSB", "SETDRIVEVISIBILITY.RSB",
      "STOPWATCHINGRESOURCES.RSB", "SUBSCRIBETOFILECHANGES.RSB", "SUBSCRIBETOUSERCHANGES.RSB",
      "UNLOCKFILE.RSB", "UPDATERESOURCE.RSB", "UPLOADFILE.RSB", "SYS_ACTIVATELICENSE.RSB",
      "SYS_CLEARMETADATACACHE.RSB", "SYS_INSTALLTRIALLICENSE.RSB"));

  @Test
  void googleDriveHoldsEveryScriptAndDefinitionInAnyCase() throws Exception {
    GoogleDriveTables tables = GoogleDriveTables.forGoogleDrive();
    assertEquals(SCRIPTS, new TreeSet<>(List.of(tables.getTableNames())));
    for (String name : SCRIPTS) {
      // The lower-cased lookups show that resolveTableName ignores case.
      assertTrue(tables.resolveTableName(name.toLowerCase()).startsWith("<rsb:script"), name);
    }
    assertTrue(tables.resolveTableName("Files.rsd").contains("title=\"Files\""));
    assertTrue(GoogleDriveTables.isRegistered("googledrive"));

    List<String[]> definitions = GoogleDriveTables.forDriver("googleDRIVE").getTableDefinitions();
    assertEquals(12, definitions.size());
    // forDriver and forGoogleDrive hand out the same list instance, not copies.
    assertSame(definitions, tables.getTableDefinitions());
    // Entry 4 begins TABLE, title, Files, matching the title attribute of the Files script.
    assertArrayEquals(new String[] {"TABLE", "title", "Files"}, List.of(definitions.get(4)).subList(0, 3).toArray());
  }

  @Test
  void unknownDriverHasNothing() throws Exception {
    GoogleDriveTables tables = GoogleDriveTables.forDriver("Dropbox");
    assertFalse(GoogleDriveTables.isRegistered("Dropbox"));
    assertFalse(tables.hasTable("FILES.RSD"));
    // Unknown names give null, an empty array and an empty list instead of throwing.
    assertNull(tables.resolveTableName(""));
    assertEquals(0, tables.getTableNames().length);
    assertTrue(tables.getTableDefinitions().isEmpty());
  }
}
