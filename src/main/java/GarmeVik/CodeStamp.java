/*
 * Holds a name, four timestamps, two flags, two text fields and an eight-byte code; the
 * constructor seeds the code through setCode, which copies the given bytes in with Bytes.copyInto.
 */
package GarmeVik;

class CodeStamp
{
  public String name;
  public long   creationTime;
  public long   modificationTime;
  public long   accessTime;
  public long   changeTime;
  public byte[] code;

  public String  comment     = "";
  public String  description = "";

  public boolean hidden = false;
  public boolean readOnly = false;

  public CodeStamp()
  {
    code = new byte[8];
    byte[] bytes = new byte[3];
    bytes[0] = 0x36;
    bytes[1] = 0x34;
    bytes[2] = 0x34;
    setCode(bytes);
  }

  void setCode(byte[] p_code)
  {
    Bytes.copyInto(p_code, code);
  }

  /**
   * For positions 4 to 6, a byte above 0x30 gets its low bit set relative to 0x30: 0x32 becomes
   * 0x33, while 0x30 and 0x33 stay as they are.
   */
  void normalizeCode()
  {
    if((code[4] - 0x30) > 0)
    {
      code[4] = (byte)(0x30 + ((code[4] - 0x30) | 1));
    }
    if((code[5] - 0x30) > 0)
    {
      code[5] = (byte)(0x30 + ((code[5] - 0x30) | 1));
    }
    if((code[6] - 0x30) > 0)
    {
      code[6] = (byte)(0x30 + ((code[6] - 0x30) | 1));
    }
  }
}
