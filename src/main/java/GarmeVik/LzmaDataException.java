package GarmeVik;

import java.io.IOException;

/** Compressed data that is corrupt or truncated. */
public class LzmaDataException extends IOException {
  public LzmaDataException() {
    // The message is always the same, and no cause or position is carried.
    super("Corrupt LZMA data");
  }
}
