package GarmeVik;

/** Reads the parts that follow an object's name, as in TABLES.Files or COLUMNS.Files.Name. */
class NameParser {
  private String firstPart;
  private String secondPart;

  NameParser(String name) {
    parse(name);
  }

  /** Reads a dotted name: the parts after its first. */
  void parse(String name) {
    // For example, COLUMNS.Files.Name gives Files and Name. A null or one-part name gives two
    // nulls, and parts past the third are ignored.
    String[] parts = name == null ? new String[0] : name.split("\\.");
    firstPart = parts.length > 1 ? parts[1] : null;
    secondPart = parts.length > 2 ? parts[2] : null;
  }

  String getFirstPart() {
    return firstPart;
  }

  String getSecondPart() {
    return secondPart;
  }
}
