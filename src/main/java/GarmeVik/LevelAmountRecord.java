/*
 * Record with two integer fields, level and amount, each written and read with width 1 in the same
 * order; the getters call ensureDecoded first, so values come from the encoded form once it is
 * parsed.
 */
package GarmeVik;

class LevelAmountRecord extends EncodedRecord {
  private int level;
  private int amount;

  public LevelAmountRecord() {
    initialize(5, false);
    level = 0;
    amount = 0;
  }

  public int getLevel() {
    ensureDecoded();
    return level;
  }

  public int getAmount() {
    ensureDecoded();
    return amount;
  }

  @Override
  protected void writeFields(OutputBuffer buf) throws CryptoException {
    writeInt(buf, level, 1);
    writeInt(buf, amount, 1);
  }

  @Override
  protected void parseFields() throws CryptoException {
    level = readInt(1);
    amount = readInt(1);
  }

  @Override
  public String toString() {
    // super.toString fills the shared output buffer, which the lines below extend.
    super.toString();
    this.output.append("\r\n\t\t\tLevel: ");
    this.output.append(getLevel());
    this.output.append("\r\n\t\t\tAmount: ");
    this.output.append(getAmount());
    return this.output.getText();
  }
}
