package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** A node of a named tree; its type tells a container (0) from a leaf (1). */
public class TreeNode {
  private final List<TreeNode> children = new ArrayList<>();
  private String name = "";
  private String label = "";
  private int type;

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getChildCount() {
    return children.size();
  }

  public TreeNode getChild(int index) {
    return children.get(index);
  }

  public void addChild(TreeNode child) {
    children.add(child);
  }
}
