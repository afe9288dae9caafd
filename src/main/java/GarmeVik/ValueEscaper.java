package GarmeVik;

/**
 * A comment or reply key as SQL gives it, turned back into the id the Drive API knows: the key a
 * row showed (IdEncoder) is decoded, a raw id (OriginalCommentId, OriginalReplyId) stays as it is.
 */
public final class ValueEscaper {
  private ValueEscaper() {}

  public static String escape(String value) {
    return IdEncoder.decodeId(value);
  }
}
