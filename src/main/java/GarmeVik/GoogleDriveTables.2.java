package GarmeVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GoogleDriveTables {

	private static Hashtable<String, Hashtable<String,String>> tableNamesByDriver
		= new Hashtable<>();
	private static Hashtable<String, List<String[]>> definitionsByDriver
		= new Hashtable<>();
	private Hashtable<String,String> settings = new Hashtable<>();
	private List<String[]> entries = new ArrayList<>();

	private GoogleDriveTables() {}


	public String resolveTableName(String tableName) {
		String result = null;
		// A null or empty name resolves to null rather than failing.
		if (tableName == null || tableName.length() <= 0) {
			return result;
		} else {
			// Lookup is case-insensitive only because the keys in settings are expected to be
			// upper-case; a mixed-case key stored there could never be found.
			String t = tableName.toUpperCase();
			if (this.settings.containsKey(t)) {
				result = this.settings.get(t);
			}
			return result;
		}
	}


	public List<String[]> getTableDefinitions() {
		return this.entries;
	}

	public boolean hasTable(String tableName) {
		return (resolveTableName(tableName) != null);
	}

	public String[] getTableNames() {
		// Hashtable enumeration order is unspecified, so callers must not rely on the order of the
		// returned names.
		Enumeration<String> keysEnum = this.settings.keys();

		String[] result = new String[this.settings.size()];
		int counter = 0;
		while (keysEnum.hasMoreElements()) {
			String k = keysEnum.nextElement();
			result[counter++] = k;
		}

		return result;
	}

	public static GoogleDriveTables forGoogleDrive()
		throws DefinitionException {
		GoogleDriveTables result = null;
		result = forDriver("GoogleDrive");
		return result;
	}

	public static boolean isRegistered(String driverName) {
		// Must upper-case exactly as forDriver does, or the two would disagree on which drivers
		// exist. A null name throws NullPointerException.
		String d = driverName.toUpperCase();
		return tableNamesByDriver.containsKey(d);
	}

	public static GoogleDriveTables forDriver(String driverName)
		throws DefinitionException {
		// Drivers are keyed upper-case, so "googledrive" and "GoogleDrive" find the same entry. A
		// null name throws NullPointerException.
		String d = driverName.toUpperCase();
		// An unregistered driver still yields an instance, never null, with empty names and
		// definitions, so hasTable is false and getTableDefinitions is empty.
		GoogleDriveTables result = new GoogleDriveTables();
		if (tableNamesByDriver.containsKey(d)) {
			// The caller gets the registry's own map and list, not copies, so changes made through
			// this instance show up for every later caller of the same driver.
			result.settings = tableNamesByDriver.get(d);
			result.entries = definitionsByDriver.get(d);
		}
		return result;
	}

	private static void registerDefinitions() {
		List<String[]> temp = new ArrayList<>();
		String key = "GoogleDrive".toUpperCase();
		// The list is registered before it is filled. This works because the map holds the same
		// list object that addDefinitions then fills.
		definitionsByDriver.put(key, temp);
		addDefinitions(temp);
	}

	// Each entry holds the object type followed by key/value pairs.
	private static void addDefinitions(List<String[]> defs) {


        // Index 0 is the object type, and the rest alternate key and value. Each row here is 1 + 5
        // pairs = 11 strings, so keep the count odd when adding keys.
        defs.add(new String[]{"VIEW", "title", "Activities", "description", "Query data on activities performed in your files, folders, and drives.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        defs.add(new String[]{"TABLE", "title", "Comments", "description", "Returns comments on a file.", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
        defs.add(new String[]{"VIEW", "title", "Docs", "description", "Returns metadata about Google Docs stored in a user's Drive, including document titles, creation dates, and sharing settings.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        defs.add(new String[]{"TABLE", "title", "Drives", "description", "Manages shared drives for a user by allowing creation, deletion, and querying of drive properties and membership.", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
        defs.add(new String[]{"TABLE", "title", "Files", "description", "Handles operations on files and folders in Google Drive, such as retrieving file details, modifying metadata, and organizing file structure.", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "true"});
        defs.add(new String[]{"VIEW", "title", "Folders", "description", "Provides detailed information about folder hierarchies and metadata in a user's Google Drive.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        defs.add(new String[]{"TABLE", "title", "Permissions", "description", "Manages user and group access permissions for Drive resources, supporting fine-grained control over sharing and collaboration.", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
        defs.add(new String[]{"VIEW", "title", "Photos", "description", "Retrieves image files from Google Drive along with metadata such as resolution, format, and upload timestamps.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        defs.add(new String[]{"TABLE", "title", "Replies", "description", "Returns replies of a comment on a file.", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
        defs.add(new String[]{"TABLE", "title", "Revisions", "description", "The metadata for a revision to a file.", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "true"});
        defs.add(new String[]{"VIEW", "title", "Sheets", "description", "Returns metadata and properties for Google Sheets documents stored in Drive, such as spreadsheet titles and modification history.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

        defs.add(new String[]{"VIEW", "title", "Videos", "description", "Lists video files in Drive and provides metadata like duration, resolution, and playback compatibility.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

	}
}
