/*
 * Wraps one javax.crypto Cipher that the constructor sets up once, for either encryption or
 * decryption, with an AES key and an optional IV. process runs doFinal over a whole array.
 * blockTransformation turns a mode and a padding variant into a JDK transformation string. Each
 * JDK failure is rethrown as a CryptoException with its own code: 1 for setup, 2 for processing, 3
 * for an unsupported mode.
 */
package GarmeVik;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** One direction of a cipher with its key, run by the JDK's AES. */
public abstract class CipherEngine {
  private final Cipher cipher;

  protected CipherEngine(String transformation, boolean encrypt, byte[] key, byte[] iv) throws CryptoException {
    try {
      cipher = Cipher.getInstance(transformation);
      int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
      if (iv == null) {
        cipher.init(mode, keySpec);
      } else {
        cipher.init(mode, keySpec, new IvParameterSpec(iv));
      }
    } catch (GeneralSecurityException e) {
      throw new CryptoException(1, "Cannot start " + transformation + ": " + e.getMessage(), e);
    }
  }

  /** Encrypts or decrypts the whole of data. */
  public byte[] process(byte[] data) throws CryptoException {
    try {
      return cipher.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(2, "Cipher failed: " + e.getMessage(), e);
    }
  }

  static String blockTransformation(int modeIndex, int variant) throws CryptoException {
    if (modeIndex != 1) {
      throw new CryptoException(3, "Unsupported cipher mode " + modeIndex);
    }
    // Only mode 1 (CBC) gets past the check above; variant 1 adds PKCS5 padding, and any other
    // variant expects input in whole blocks.
    return variant == 1 ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding";
  }
}
