package GarmeVik;

/** AES key wrap (RFC 3394): wraps or unwraps key material with a key-encryption key. */
class WrapCipher extends CipherEngine {
  WrapCipher(byte[] key, boolean wrap) throws CryptoException {
    super("AES/KW/NoPadding", wrap, key, null);
  }
}
