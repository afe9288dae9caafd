package GarmeVik;

/** A data type: its code, size, whether it is nullable, and its category. */
class TypeInfo {
  protected int code;
  protected int size;
  protected boolean nullable;
  protected int category;

  protected void init(int code, int size, boolean nullable) {
    this.code = code;
    this.size = size;
    this.nullable = nullable;
  }
}
