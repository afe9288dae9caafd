/*
 * Collects groups of columns that the tables' equality conditions make equal to one another, so
 * that ON criteria can be propagated between them. The constructor does all the work: it walks
 * each table, resolving derived tables first, and adds equal pairs of non-constant operands to one
 * shared EqualityGroups. It then normalizes the groups and writes them to the plan log.
 * getPropagatedEquals returns null when propagation is disabled or no group was found.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class PropagatedConditions extends ArrayList<ConditionMap> {

    private EqualityGroups propagatedEquals;

    public PropagatedConditions(List<TableDefinition> tables, ConditionSource provider, QueryOptions context, PlanLog diag) throws Exception {
        buildPropagation(tables, provider, context, diag);
    }

    /**
     * A derived table is handled first by recursion, and conditions are then fetched for the table
     * that owns the derived one. Each key operand is joined with itself, so it forms a group even
     * when nothing equals it. A condition such as a.x = b.y puts a.x and b.y in one group, while
     * a.x = 5 adds nothing because the other side is a constant.
     */
    private EqualityGroups propagate(TableDefinition sourceTable, ConditionSource provider, QueryOptions planState, EqualityGroups propagatedEquals) throws Exception {
        if (sourceTable.isDerived()) {
            TableDefinition derivedTable = sourceTable.getDerivedTable();
            propagatedEquals = propagate(derivedTable, provider,
                    planState, propagatedEquals);
            sourceTable = derivedTable.getOwner().getTable();
        }
        ConditionMap conditions = provider.getConditions(sourceTable, -1, PropagationMode.ValuePropagation,
                planState);
        if (conditions == null)
            return propagatedEquals;
        for (ConditionOperand field1 : conditions.keySet()) {
            if (propagatedEquals == null)
                propagatedEquals = new EqualityGroups();
            propagatedEquals.join(field1, field1);
            ConditionSet conditionSet = conditions.get(field1);
            for (ExpressionList expList : conditionSet) {
                for (ConditionTerm term : expList) {
                    ConditionOperand field2 = term.getOperand();
                    if (!field2.isConstant() && term.getOperator().equals(ComparisonOperator.EQUAL) &&
                            field1.compareTo(field2) != 0)
                        propagatedEquals.join(field2, field1);
                }
            }
        }
        return propagatedEquals;
    }

    private void buildPropagation(List<TableDefinition> sources, ConditionSource provider, QueryOptions planState, PlanLog diag) throws Exception {
        if (PlannerFlags.disablePropagation)
            return;
        EqualityGroups propagateEquals = null;
        // The same EqualityGroups object is passed through every table, so equalities found on
        // different tables end up in the same groups.
        for (TableDefinition table : sources)
            propagateEquals = propagate(table, provider, planState,
                    propagateEquals);
        if (propagateEquals != null) {
            // Groups are normalized before the size check and the log output, so both see the
            // final groups.
            propagateEquals.normalize();
            // Each group is written on its own line as alias.column entries joined by " == ",
            // unless the log is a SilentPlanLog.
            if (!(diag instanceof SilentPlanLog) &&
                    propagateEquals.size() > 0) {
                StringBuilder sb = new StringBuilder("ON criteria propagation (equal source columns)");
                for (HashSet<ConditionOperand> equalSet : propagateEquals) {
                    StringBuilder bldr = new StringBuilder();
                    boolean appendSeparator = false;
                    for (ConditionOperand col : equalSet) {
                        if (appendSeparator)
                            bldr.append(" == ");
                        bldr.append(col.getTableAlias()).append(".").append(col.getColumn().getName());
                        appendSeparator = true;
                    }
                    sb.append("\n").append(bldr);
                }
                diag.write(PlanText.of(sb.toString()), PlanSection.COMMENTS);
            }
        }
        // An empty result is stored as null, so callers only need to check for null.
        this.propagatedEquals = (propagateEquals == null || propagateEquals.size() == 0) ? null : propagateEquals;
    }

    public EqualityGroups getPropagatedEquals() {
        return propagatedEquals;
    }
}
