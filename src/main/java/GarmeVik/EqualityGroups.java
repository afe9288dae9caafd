package GarmeVik;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

/** Groups of columns that hold equal values in every row a statement gives. */
class EqualityGroups extends ArrayList<HashSet<ConditionOperand>> {
  /** Puts two columns in one group, merging the groups they were in. */
  void join(ConditionOperand a, ConditionOperand b) {
    HashSet<ConditionOperand> group = new HashSet<>();
    group.add(a);
    group.add(b);
    for (int i = size() - 1; i >= 0; i--) {
      if (get(i).contains(a) || get(i).contains(b)) {
        group.addAll(remove(i));
      }
    }
    add(group);
  }

  /** Drops the groups of one column, which say nothing, and orders the rest by their columns. */
  void normalize() {
    removeIf(group -> group.size() < 2);
    sort((a, b) -> new TreeSet<>(a).first().compareTo(new TreeSet<>(b).first()));
  }
}
