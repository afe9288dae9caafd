package GarmeVik;

import java.util.Base64;

/** Base64 (RFC 4648) encoding. */
final class Base64Util {
  private Base64Util() {}

  /** Encodes data; padded adds the trailing '=' characters. */
  static byte[] encode(byte[] data, boolean padded) {
    Base64.Encoder encoder = Base64.getEncoder();
    // withoutPadding drops the trailing '=': 5 bytes give 8 characters padded, 7 without.
    return (padded ? encoder : encoder.withoutPadding()).encode(data);
  }
}
