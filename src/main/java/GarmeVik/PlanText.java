package GarmeVik;

/** A note about a query plan. */
final class PlanText {
  private final String text;

  private PlanText(String text) {
    this.text = text;
  }

  static PlanText of(String text) {
    return new PlanText(text);
  }

  @Override
  public String toString() {
    // Printed as given, after the section name.
    return text;
  }
}
