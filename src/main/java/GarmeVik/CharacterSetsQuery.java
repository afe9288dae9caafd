package GarmeVik;

/** INFORMATION_SCHEMA.CHARACTER_SETS: the one the driver's text is in. */
class CharacterSetsQuery extends SystemQuery {
  CharacterSetsQuery(SystemRows rows) {
    super(rows);
  }

  @Override
  protected void fill() {
    // One row: name, default collation, description, at most 3 bytes per character.
    rows.add("utf8", "utf8_general_ci", "UTF-8 Unicode", 3);
  }
}
