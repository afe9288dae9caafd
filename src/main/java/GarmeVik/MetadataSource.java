/*
 * Loads a resource of name=columns lines once, when the class is first used, into a map keyed by
 * upper-cased name. getSystemRows then looks up one table and turns its comma-separated
 * column:type entries into ColumnDefinitions.
 */
package GarmeVik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The columns of the driver's system tables, as system-tables.txt declares them. */
class MetadataSource {
  private static final Map<String, String> TABLES = new LinkedHashMap<>();

  static {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(MetadataSource.class.getResourceAsStream("system-tables.txt"),
        StandardCharsets.UTF_8))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        if (!line.startsWith("#") && line.contains("=")) {
          // Splits at the first '=', so a value may itself hold '='; keys are upper-cased so
          // lookups ignore case, and a later line with the same name replaces an earlier one.
          TABLES.put(line.substring(0, line.indexOf('=')).toUpperCase(), line.substring(line.indexOf('=') + 1));
        }
      }
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The columns whose names match the pattern (null: all) of a system table; none for a table there is not. */
  ColumnDefinition[] getSystemRows(String catalogPattern, String schemaPattern, String tableNamePattern, String columnNamePattern) {
    List<ColumnDefinition> columns = new ArrayList<>();
    // The schema and table patterns are joined as literal text, so a wildcard in either part only
    // finds a key spelled the same way.
    String declared = TABLES.get((schemaPattern + "." + tableNamePattern).toUpperCase());
    for (String column : declared == null ? new String[0] : declared.split(",")) {
      String[] parts = column.split(":");
      if (StringUtils.matchesPattern(parts[0], columnNamePattern)) {
        ColumnDefinition definition = new ColumnDefinition(parts[0], tableNamePattern);
        // An entry without a ':' part is typed string.
        definition.setProperty("xs:type", parts.length > 1 ? parts[1] : "string");
        columns.add(definition);
      }
    }
    return columns.toArray(new ColumnDefinition[0]);
  }
}
