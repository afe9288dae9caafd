/*
 * Derives key, IV and MAC key bytes from a password and salt by iterated hashing in the PKCS#12
 * style. Callers set the digest, password and salt first. Each derive method fills a 64-byte
 * diversifier with its own byte value and hands it to deriveBytes. deriveBytes repeats the salt
 * and the password to 64-byte multiples, hashes the diversifier plus that buffer once per output
 * block, and adds each block back into the buffer before the next.
 */
package GarmeVik;

public class Pkcs12KeyDerivation
{
  /**
   * Defaults that apply when the setters are not called: MD5, an empty password and an empty salt.
   */
  private String digestAlgorithm = "MD5";
  private String password        = "";
  private byte[] salt            = new byte[0];

  public void setDigestAlgorithm(String digestAlgorithm)
  {
    this.digestAlgorithm = digestAlgorithm;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public void setSalt(byte[] salt)
  {
    this.salt = salt;
  }

  public byte[] deriveKey(int iterations, int size) throws Exception
  {
    // Diversifier with all 64 bytes set to 1; deriveIv uses 2 and deriveMacKey uses 3, and this is
    // the only input that differs between the three methods.
    byte[]       IDarray  = new byte[64];
    IDarray[ 0] = 1;
    IDarray[ 1] = 1;
    IDarray[ 2] = 1;
    IDarray[ 3] = 1;
    IDarray[ 4] = 1;
    IDarray[ 5] = 1;
    IDarray[ 6] = 1;
    IDarray[ 7] = 1;
    IDarray[ 8] = 1;
    IDarray[ 9] = 1;
    IDarray[10] = 1;
    IDarray[11] = 1;
    IDarray[12] = 1;
    IDarray[13] = 1;
    IDarray[14] = 1;
    IDarray[15] = 1;
    IDarray[16] = 1;
    IDarray[17] = 1;
    IDarray[18] = 1;
    IDarray[19] = 1;
    IDarray[20] = 1;
    IDarray[21] = 1;
    IDarray[22] = 1;
    IDarray[23] = 1;
    IDarray[24] = 1;
    IDarray[25] = 1;
    IDarray[26] = 1;
    IDarray[27] = 1;
    IDarray[28] = 1;
    IDarray[29] = 1;
    IDarray[30] = 1;
    IDarray[31] = 1;
    IDarray[32] = 1;
    IDarray[33] = 1;
    IDarray[34] = 1;
    IDarray[35] = 1;
    IDarray[36] = 1;
    IDarray[37] = 1;
    IDarray[38] = 1;
    IDarray[39] = 1;
    IDarray[40] = 1;
    IDarray[41] = 1;
    IDarray[42] = 1;
    IDarray[43] = 1;
    IDarray[44] = 1;
    IDarray[45] = 1;
    IDarray[46] = 1;
    IDarray[47] = 1;
    IDarray[48] = 1;
    IDarray[49] = 1;
    IDarray[50] = 1;
    IDarray[51] = 1;
    IDarray[52] = 1;
    IDarray[53] = 1;
    IDarray[54] = 1;
    IDarray[55] = 1;
    IDarray[56] = 1;
    IDarray[57] = 1;
    IDarray[58] = 1;
    IDarray[59] = 1;
    IDarray[60] = 1;
    IDarray[61] = 1;
    IDarray[62] = 1;
    IDarray[63] = 1;
    return deriveBytes(iterations, IDarray, size);
  }

  public byte[] deriveIv(int iterations, int size) throws Exception
  {
    byte[]       IDarray  = new byte[64];
    IDarray[ 0] = 2;
    IDarray[ 1] = 2;
    IDarray[ 2] = 2;
    IDarray[ 3] = 2;
    IDarray[ 4] = 2;
    IDarray[ 5] = 2;
    IDarray[ 6] = 2;
    IDarray[ 7] = 2;
    IDarray[ 8] = 2;
    IDarray[ 9] = 2;
    IDarray[10] = 2;
    IDarray[11] = 2;
    IDarray[12] = 2;
    IDarray[13] = 2;
    IDarray[14] = 2;
    IDarray[15] = 2;
    IDarray[16] = 2;
    IDarray[17] = 2;
    IDarray[18] = 2;
    IDarray[19] = 2;
    IDarray[20] = 2;
    IDarray[21] = 2;
    IDarray[22] = 2;
    IDarray[23] = 2;
    IDarray[24] = 2;
    IDarray[25] = 2;
    IDarray[26] = 2;
    IDarray[27] = 2;
    IDarray[28] = 2;
    IDarray[29] = 2;
    IDarray[30] = 2;
    IDarray[31] = 2;
    IDarray[32] = 2;
    IDarray[33] = 2;
    IDarray[34] = 2;
    IDarray[35] = 2;
    IDarray[36] = 2;
    IDarray[37] = 2;
    IDarray[38] = 2;
    IDarray[39] = 2;
    IDarray[40] = 2;
    IDarray[41] = 2;
    IDarray[42] = 2;
    IDarray[43] = 2;
    IDarray[44] = 2;
    IDarray[45] = 2;
    IDarray[46] = 2;
    IDarray[47] = 2;
    IDarray[48] = 2;
    IDarray[49] = 2;
    IDarray[50] = 2;
    IDarray[51] = 2;
    IDarray[52] = 2;
    IDarray[53] = 2;
    IDarray[54] = 2;
    IDarray[55] = 2;
    IDarray[56] = 2;
    IDarray[57] = 2;
    IDarray[58] = 2;
    IDarray[59] = 2;
    IDarray[60] = 2;
    IDarray[61] = 2;
    IDarray[62] = 2;
    IDarray[63] = 2;
    return deriveBytes(iterations, IDarray, size);
  }

  public byte[] deriveMacKey(int iterations, int size) throws Exception
  {
    byte[]       IDarray  = new byte[64];
    IDarray[ 0] = 3;
    IDarray[ 1] = 3;
    IDarray[ 2] = 3;
    IDarray[ 3] = 3;
    IDarray[ 4] = 3;
    IDarray[ 5] = 3;
    IDarray[ 6] = 3;
    IDarray[ 7] = 3;
    IDarray[ 8] = 3;
    IDarray[ 9] = 3;
    IDarray[10] = 3;
    IDarray[11] = 3;
    IDarray[12] = 3;
    IDarray[13] = 3;
    IDarray[14] = 3;
    IDarray[15] = 3;
    IDarray[16] = 3;
    IDarray[17] = 3;
    IDarray[18] = 3;
    IDarray[19] = 3;
    IDarray[20] = 3;
    IDarray[21] = 3;
    IDarray[22] = 3;
    IDarray[23] = 3;
    IDarray[24] = 3;
    IDarray[25] = 3;
    IDarray[26] = 3;
    IDarray[27] = 3;
    IDarray[28] = 3;
    IDarray[29] = 3;
    IDarray[30] = 3;
    IDarray[31] = 3;
    IDarray[32] = 3;
    IDarray[33] = 3;
    IDarray[34] = 3;
    IDarray[35] = 3;
    IDarray[36] = 3;
    IDarray[37] = 3;
    IDarray[38] = 3;
    IDarray[39] = 3;
    IDarray[40] = 3;
    IDarray[41] = 3;
    IDarray[42] = 3;
    IDarray[43] = 3;
    IDarray[44] = 3;
    IDarray[45] = 3;
    IDarray[46] = 3;
    IDarray[47] = 3;
    IDarray[48] = 3;
    IDarray[49] = 3;
    IDarray[50] = 3;
    IDarray[51] = 3;
    IDarray[52] = 3;
    IDarray[53] = 3;
    IDarray[54] = 3;
    IDarray[55] = 3;
    IDarray[56] = 3;
    IDarray[57] = 3;
    IDarray[58] = 3;
    IDarray[59] = 3;
    IDarray[60] = 3;
    IDarray[61] = 3;
    IDarray[62] = 3;
    IDarray[63] = 3;
    return deriveBytes(iterations, IDarray, size);
  }

  private byte[] deriveBytes(int iterations, byte[] idarray, int size)
    throws Exception
  {
    // Refuses to run, before any hashing, whenever the shared FIPS flag is set.
    if (CryptoConstants.fipsMode)
      throw new CryptoException(9999, "PKCS12KDF is not supported in FIPS mode.");

    int          hashSize    = MacEngine.getDigestLength(this.digestAlgorithm);
    // Number of digest blocks needed: with MD5 (16 bytes) and size 24 this is ceil(24 / 16) = 2,
    // giving 32 bytes that are later cut to 24.
    int          hashNum     = (int)Math.ceil((double)size / (double)hashSize);
    byte[]       hashResults = CryptoConstants.EMPTY_BYTES;
    MacEngine    messager    = new MacEngine();
    messager.setAlgorithm(this.digestAlgorithm);
    byte[] input = null;
    {
      if ((this.salt == null) || (this.salt.length == 0))
      {
        input = CryptoConstants.EMPTY_BYTES;
      }
      else
      {
        // The salt is repeated to fill the next multiple of 64: a 20-byte salt becomes 64 bytes,
        // and a 70-byte salt becomes 128.
        input = new byte[64 * (int)Math.ceil((double)this.salt.length / 64.0F)];
        for (int i = 0; i < input.length; i++)
          input[i] = this.salt[(i % this.salt.length)];
      }
    }
    byte[] padded = null;
    {
      byte[] passwordBytes = getPasswordBytes();
      if ((passwordBytes == null) || (passwordBytes.length == 0))
      {
        padded = CryptoConstants.EMPTY_BYTES;
      }
      else
      {
        // The password bytes are stretched the same way.
        padded = new byte[64 * (int)Math.ceil((double)passwordBytes.length / 64.0F)];
        for (int i = 0; i < padded.length; i++)
          padded[i] = passwordBytes[(i % passwordBytes.length)];
      }
    }
    ByteAccumulator b = new ByteAccumulator();
    b.append(input);
    b.append(padded);
    // From here input holds salt followed by password, and it is modified in place after each
    // block, so each later block hashes different input.
    input = b.toByteArray();
    for (int i = 0; i < hashNum; i++)
    {
      messager.reset();
      messager.update(idarray, false);
      messager.update(input, true);
      byte[] lastHash = messager.digest();
      // Makes iterations - 1 further calls to messager.hash, each on the previous result; an
      // iteration count of 1 or less keeps the single digest.
      for (int j = 1; j < iterations; j++)
      {
        lastHash = messager.hash(lastHash);
      }
      // The last hash is repeated into a 64-byte block, which is then added to every 64-byte chunk
      // of the buffer.
      padded = new byte[64];
      for (int j = 0; j < padded.length; j++)
        padded[j] = lastHash[(j % lastHash.length)];
      for (int j = 0; j < input.length / 64; j++)
      {
        // Big-endian addition of chunk, block and 1, walking bytes from 63 down to 0 with k
        // carrying the overflow; a carry out of byte 0 is dropped. For example, chunk byte 0xFF
        // plus block byte 0x00 plus 1 stores 0x00 and carries 1.
        int k = 1;
        for (int l = 63; l >= 0; l--)
        {
          k += (input[j * 64 + l] & 0xFF) + (padded[l] & 0xFF);
          input[j * 64 + l] = (byte)k;
          k                          = k >> 8;
        }

      }

      // Appends this block's hash to the results; the buffer was already changed above for the
      // next pass.
      byte[] previous = ByteUtils.copyOf(hashResults);
      hashResults  = new byte[previous.length + lastHash.length];
      System.arraycopy(previous, 0, hashResults,                0,           previous.length);
      System.arraycopy(lastHash, 0, hashResults, previous.length, lastHash.length);
    }
    ByteAccumulator result = new ByteAccumulator();
    result.append(hashResults);
    // Only the first size bytes are returned, which trims the surplus of the last block.
    return result.getBytes(0, size);
  }

  private byte[] getPasswordBytes() throws Exception
  {
    // An empty password yields no bytes at all, not even the two-byte terminator.
    if (this.password.length() == 0)
      return CryptoConstants.EMPTY_BYTES;
    // The UTF-16BE bytes go into an array two bytes longer, so the result ends in two zero bytes:
    // "ab" gives 00 61 00 62 00 00.
    byte[] passwordBytes = new byte[(this.password.length() + 1) * 2];
    byte[] bytes         = this.password.getBytes("UTF-16BE");
    System.arraycopy(bytes, 0, passwordBytes, 0, bytes.length);
    return passwordBytes;
  }


}
