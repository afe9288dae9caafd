/*
 * Looks up a signature scheme's numeric code by its name. The map is built once and cannot change,
 * and a name it lacks is an error rather than a default.
 */
package GarmeVik;

import java.util.Map;

/** TLS SignatureScheme codes (RFC 8446, section 4.2.3) by their names. */
final class SignatureAlgorithms {
  /**
   * Map.ofEntries rejects duplicate names when the class loads, so each name here must appear only
   * once.
   */
  private static final Map<String, Integer> CODES = Map.ofEntries(
      Map.entry("rsa_pkcs1_sha256", 0x0401), Map.entry("rsa_pkcs1_sha384", 0x0501),
      Map.entry("rsa_pkcs1_sha512", 0x0601), Map.entry("ecdsa_secp256r1_sha256", 0x0403),
      Map.entry("ecdsa_secp384r1_sha384", 0x0503), Map.entry("ecdsa_secp521r1_sha512", 0x0603),
      Map.entry("rsa_pss_rsae_sha256", 0x0804), Map.entry("rsa_pss_rsae_sha384", 0x0805),
      Map.entry("rsa_pss_rsae_sha512", 0x0806), Map.entry("ed25519", 0x0807), Map.entry("ed448", 0x0808),
      Map.entry("rsa_pss_pss_sha256", 0x0809), Map.entry("rsa_pss_pss_sha384", 0x080a),
      Map.entry("rsa_pss_pss_sha512", 0x080b), Map.entry("rsa_pkcs1_sha1", 0x0201),
      Map.entry("ecdsa_sha1", 0x0203));

  private SignatureAlgorithms() {}

  static int getCode(String name) {
    // The name is lower-cased before lookup, so RSA_PKCS1_SHA256 finds the same code as
    // rsa_pkcs1_sha256. A null name fails on toLowerCase.
    Integer code = CODES.get(name.toLowerCase());
    if (code == null) {
      // Failing here stops an unknown algorithm from being given some code silently.
      throw new IllegalArgumentException("Unknown signature algorithm: " + name);
    }
    return code;
  }
}
