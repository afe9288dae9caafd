package GarmeVik;

/** A constant of a statement, as text (null for NULL). */
public class ValueLiteral {
  private final String value;

  public ValueLiteral(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
