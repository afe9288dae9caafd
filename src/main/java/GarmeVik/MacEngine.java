package GarmeVik;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A message digest chosen by name (MD5, SHA-1, SHA-256, ...), run by the JDK. */
class MacEngine {
  private MessageDigest digest;

  void setAlgorithm(String name) throws CryptoException {
    // This must run before reset, update, digest or hash; until then digest is null.
    digest = instance(name);
  }

  void reset() {
    digest.reset();
  }

  /** Adds data; last marks the final part, after which digest() is taken. */
  void update(byte[] data, boolean last) {
    // last is not read. The data are only added, and digest() ends the message.
    digest.update(data);
  }

  byte[] digest() {
    // MessageDigest.digest resets the engine, so the next update starts a new message.
    return digest.digest();
  }

  /** The digest of data alone. */
  byte[] hash(byte[] data) {
    // This first drops anything that update added earlier.
    digest.reset();
    return digest.digest(data);
  }

  static int getDigestLength(String name) throws CryptoException {
    // A throwaway instance is made just to read the length; it is 0 when the provider does not
    // report one.
    return instance(name).getDigestLength();
  }

  static byte[] randomBytes(int length) {
    return RandomBytes.generate(length);
  }

  private static MessageDigest instance(String name) throws CryptoException {
    try {
      return MessageDigest.getInstance(name);
    } catch (NoSuchAlgorithmException e) {
      throw new CryptoException(4, "Unknown digest " + name, e);
    }
  }
}
