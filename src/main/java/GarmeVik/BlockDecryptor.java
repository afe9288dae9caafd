package GarmeVik;

/** Decrypts with a block cipher in the given mode. */
class BlockDecryptor extends CipherEngine {
  BlockDecryptor(byte[] key, byte[] iv, int modeIndex, int variant, int blockSize) throws CryptoException {
    // Only modeIndex 1 (CBC) is accepted; variant 1 adds PKCS#5 padding, any other means none.
    super(blockTransformation(modeIndex, variant), false, key, iv);
  }
}
