package GarmeVik;

import java.util.ArrayList;

/** A list whose copy is a list of its own. */
class CloneableList<T> extends ArrayList<T> {
  @Override
  public Object clone() {
    // A shallow copy: the items are shared, the list is not.
    CloneableList<T> copy = new CloneableList<>();
    copy.addAll(this);
    return copy;
  }
}
