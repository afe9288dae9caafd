package GarmeVik;

/** Splits text at each match of a regular expression, keeping empty trailing parts. */
public class RegexSplitter {
  private final String regex;

  public RegexSplitter(String regex) {
    this.regex = regex;
  }

  public String[] split(String text) {
    // The limit -1 keeps trailing empty parts, so "a,b," gives three parts.
    return text.split(regex, -1);
  }
}
