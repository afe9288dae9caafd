package GarmeVik;

/** The comparison of a WHERE condition; the text is how the Drive query language writes it. */
public enum ComparisonOperator {
  EQUAL("="), NOT_EQUAL("!="), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
  IN("in"), NOT_IN("not in"), LIKE("like"), NOT_LIKE("not like"), CONTAINS("contains"), IS("is"),
  /**
   * IS_NULL and IS_NOT_NULL take no value. ConditionTerm writes the text in upper case, except
   * NOT_EQUAL, which it writes as <>.
   */
  IS_NOT("is not"), IS_NULL("is null"), IS_NOT_NULL("is not null"), NOT_DISTINCT_FROM("is not distinct from");

  final String text;

  ComparisonOperator(String text) {
    this.text = text;
  }
}
