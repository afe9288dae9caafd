package GarmeVik;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Output of a record: its encoded bytes, or the text that describes it. */
class OutputBuffer extends ByteArrayOutputStream {
  void append(Object text) {
    // String.valueOf turns null into "null"; the text is written as UTF-8 bytes.
    writeBytes(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
  }

  String getText() {
    return toString(StandardCharsets.UTF_8);
  }
}
