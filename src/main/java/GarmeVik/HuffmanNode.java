package GarmeVik;

class HuffmanNode {
  public int weight;      // node weight
  public int symbol;      // node symbol (-1 for internal nodes)
  public HuffmanNode left;
  public HuffmanNode right;

  // create a leaf node
  public HuffmanNode(int weight, int symbol) {
    this.weight = weight;
    this.symbol = symbol;
    left = null;
    right = null;
  }

  // create a parent node
  public HuffmanNode(HuffmanNode left, HuffmanNode right) {
    this.left = left;
    this.right = right;
    weight = left.weight + right.weight;
    symbol = -1; // internal node
  }

  /**
   * Recursively assigns each leaf its depth as the code length; the root is called with 0.
   */
  public void writeCodes(byte[] codeLengths, int codeLength) {
    if (left == null) { // leaf node
      // The array must be large enough to be indexed by every leaf symbol, and each length must
      // fit in a byte.
      codeLengths[symbol] = (byte)codeLength;
    }
    else {
      left.writeCodes(codeLengths, codeLength + 1);
      right.writeCodes(codeLengths, codeLength + 1);
    }
  }
}
