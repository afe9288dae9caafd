package GarmeVik;

/** A node of a WHERE tree: a comparison, AND/OR, NOT, or a parenthesised group. */
public interface FilterNode {
}
