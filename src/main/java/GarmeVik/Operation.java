package GarmeVik;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A table's or procedure's script, read: its columns (attr; input as pseudo columns; output),
 * its operation properties (rsb:set) and the statements it takes (the methods of its inner
 * rsb:script elements).
 */
public class Operation {
  /** Scripts already read, by upper-case file name: they do not change while the driver runs. */
  private static final java.util.concurrent.ConcurrentHashMap<String, Operation> READ = new java.util.concurrent.ConcurrentHashMap<>();
  private final String title;
  private String description;
  private final ConnectionInfo columns = new ConnectionInfo();
  private final Hashtable<String, Object> properties = new Hashtable<>();
  private final List<String> methods = new ArrayList<>();
  /** Who answers the script's calls: the op of its rsb:call, or of its rsb:push. */
  private String caller;

  /**
   * A copy for one caller. Its column list, property table and method list are new, but the
   * ColumnDefinition objects are the cached script's own, so changing one of them reaches every
   * later copy.
   */
  protected Operation(Operation source) {
    this(source.title);
    description = source.description;
    for (ColumnDefinition column : source.columns.getColumns()) {
      columns.add(column);
    }
    properties.putAll(source.properties);
    methods.addAll(source.methods);
    caller = source.caller;
  }

  private Operation(String title) {
    this.title = title;
  }

  /** The script of a table or view (.RSD) or a stored procedure (.RSB) by its name, in any case. */
  public static Operation forName(String name, boolean procedure) throws DefinitionException {
    // The key is the name plus its extension, upper-cased. forName("Files", false) and
    // forName("FILES", false) both use "FILES.RSD".
    String key = (name + (procedure ? ".RSB" : ".RSD")).toUpperCase();
    Operation read = READ.get(key);
    if (read == null) {
      String script = GoogleDriveTables.forGoogleDrive().resolveTableName(key);
      if (script == null) {
        throw ErrorFactory.create(procedure ? "Procedure '{0}' does not exist." : "Table '{0}' does not exist.", name);
      }
      // Two callers may both miss and read the script. The later put replaces the earlier entry,
      // and each caller still gets a copy of what it read.
      read = read(script);
      READ.put(key, read);
    }
    // Callers get a copy, so what they add to its properties stays theirs.
    return new Operation(read);
  }

  private static Operation read(String script) throws DefinitionException {
    // The scripts write "<" unescaped inside attribute values (other:supportedoperators="<=,<").
    java.util.regex.Matcher attribute = java.util.regex.Pattern.compile("=\"([^\"]*)\"").matcher(script);
    StringBuilder xml = new StringBuilder();
    // Only double-quoted attribute values are touched; a "<" in element text stays as it is.
    // Example: ="<=,<" becomes ="&lt;=,&lt;".
    while (attribute.find()) {
      // quoteReplacement keeps a "$" or "\" in a value from being read as a group reference.
      attribute.appendReplacement(xml, java.util.regex.Matcher.quoteReplacement("=\"" + attribute.group(1).replace("<", "&lt;") + "\""));
    }
    script = attribute.appendTail(xml).toString();
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
      // A script without rsb:info leaves info null. The exception that follows is reported by the
      // catch below as a DefinitionException.
      Element info = (Element) root.getElementsByTagName("rsb:info").item(0);
      Operation operation = new Operation(info.getAttribute("title"));
      operation.description = info.getAttribute("description");
      // Its flags (other:ishidden, other:isinternal) are properties too.
      NamedNodeMap flags = info.getAttributes();
      for (int i = 0; i < flags.getLength(); i++) {
        // Names are lower-cased so getProperty finds them in any case; values stay as written.
        operation.properties.put(flags.item(i).getNodeName().toLowerCase(), flags.item(i).getNodeValue());
      }
      // Every element child of rsb:info is a column. Text between them is skipped.
      for (Node node = info.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node instanceof Element) {
          operation.addColumn((Element) node);
        }
      }
      NodeList sets = root.getElementsByTagName("rsb:set");
      for (int i = 0; i < sets.getLength(); i++) {
        Element set = (Element) sets.item(i);
        // A later rsb:set with the same attr replaces an earlier one, and also replaces an
        // rsb:info attribute of that name.
        operation.properties.put(set.getAttribute("attr").toLowerCase(), set.getAttribute("value"));
      }
      // rsb:push is read before rsb:call, so the last non-empty op of an rsb:call wins. An empty
      // op keeps the previous one.
      for (String tag : new String[] {"rsb:push", "rsb:call"}) {
        NodeList calls = root.getElementsByTagName(tag);
        for (int i = 0; i < calls.getLength(); i++) {
          String op = ((Element) calls.item(i)).getAttribute("op");
          operation.caller = op.isEmpty() ? operation.caller : op;
        }
      }
      NodeList scripts = root.getElementsByTagName("rsb:script");
      for (int i = 0; i < scripts.getLength(); i++) {
        operation.methods.add(((Element) scripts.item(i)).getAttribute("method").toUpperCase());
      }
      return operation;
    } catch (Exception e) {
      // Every failure, parse errors included, becomes one DefinitionException with code 0 and the
      // cause attached.
      throw new DefinitionException("A script cannot be read: " + e.getMessage(), 0, e);
    }
  }

  private void addColumn(Element element) {
    ColumnDefinition column = new ColumnDefinition(element.getAttribute("name"), title);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      column.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    // The tag (attr, input or output) is what the driver tests to tell inputs and outputs apart.
    column.setProperty("ColumnKind", element.getTagName());
    if (element.getTagName().equals("input")) {
      // Inputs are not row values. SELECT * skips pseudo columns, and a condition comparing one
      // with a value holds on every row.
      column.setProperty("IsPseudoColumn", "true");
    }
    columns.add(column);
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getCaller() {
    return caller;
  }

  public ConnectionInfo getColumns() {
    return columns;
  }

  /** Whether a statement with this method (GET, POST, MERGE, DELETE) is declared. */
  public boolean allows(String method) {
    // Case-sensitive. The methods were upper-cased when read, so callers pass GET, POST, MERGE or
    // DELETE.
    return methods.contains(method);
  }

  public String getProperty(String name) {
    Object value = properties.get(name.toLowerCase());
    return value == null ? null : value.toString();
  }

  public Object getObject(String name) {
    return properties.get(name.toLowerCase());
  }

  public void setProperty(String name, Object value) {
    properties.put(name.toLowerCase(), value);
  }
}
