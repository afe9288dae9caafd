/*
 * Holds an offset, starting at -1, and a byte array defaulting to CryptoConstants.DEFAULT_BYTES.
 */
package GarmeVik;

class StreamMark {
  public int offset = -1;

  public byte[] data = CryptoConstants.DEFAULT_BYTES;
}
