package GarmeVik;

/** A leaf of a schema tree. */
public class LeafNode extends TreeNode {
  public LeafNode() {
    // Every leaf gets type 1 as soon as it is built.
    setType(1);
  }
}
