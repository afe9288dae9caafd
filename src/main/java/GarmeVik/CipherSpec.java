package GarmeVik;

/** Describes a block cipher: its key, IV and block sizes, its mode, and how to make its engines. */
public abstract class CipherSpec {
  protected SizeRange[] encryptionParams;
  protected SizeRange[] decryptionParams;
  protected int ivBits;
  protected int blockSize;
  protected int keyBits;
  /** 1: CBC; 7: key wrap (RFC 3394). */
  protected int modeIndex;
  /** 1: PKCS#5 padding; 0: none. */
  protected int variant;
  /**
   * Empty until setKey or initKey gives one.
   */
  protected byte[] key = CryptoConstants.EMPTY_BYTES;
  protected byte[] iv = CryptoConstants.EMPTY_BYTES;

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void setIv(byte[] iv) {
    this.iv = iv;
  }

  public abstract void initKey() throws CryptoException;

  public abstract void initIv() throws CryptoException;

  /**
   * The engine gets its key and IV as arguments, apart from the fields.
   */
  public abstract CipherEngine createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract CipherEngine createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
