/*
 * Keeps one ConditionSet per column operand, ordered by the query context's column comparator,
 * plus a side table holding the combinator (AND, OR, MIXED or NULL) for each column. intersect,
 * union and propagate build a new map entry by entry from the ConditionSet results, drop columns
 * whose set comes back null, and merge combinators through combineOperators. Each of them returns
 * null when no column survives, so callers must handle a null map. getCombinedOperator summarises
 * the whole map, while setTableIndex and removeUnresolved change it in place.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

class ConditionMap extends TreeMap<ConditionOperand, ConditionSet>
{
  enum Combinator { AND, OR, MIXED, NULL }

  private final QueryContext context;
  /**
   * Runs parallel to the tree entries; a column missing here is read as AND.
   */
  private final Hashtable<ConditionOperand, Combinator> operators;

  public ConditionMap(ConditionOperand p_columnRef, ConditionSet p_cs, QueryContext p_context)
  {
    this(p_columnRef, p_cs, p_context, Combinator.AND);
  }

  public ConditionMap(ConditionOperand p_columnRef, ConditionSet p_cs, QueryContext p_context, Combinator p_operator)
  {
    super(p_context.getColumnComparator());
    context     = p_context;
    operators   = new Hashtable<ConditionOperand, Combinator>();
    addEntry(p_columnRef, p_cs, p_operator);
  }

  public Combinator getCombinedOperator()
  {
    // NULL means nothing has been seen yet, so an empty map reports AND; columns a:AND and b:AND
    // give AND, while a:AND and b:OR give MIXED.
    Combinator op = Combinator.NULL;
    for(ConditionOperand columnRef : keySet())
    {
      Combinator colOp = getOperator(columnRef);
      if(colOp == Combinator.MIXED)
      {
        // If we find a col with mixed operators we can bail out immediately.
        return Combinator.MIXED;
      }
      else if(op == Combinator.NULL)
      {
        // Initial value.
        op = colOp;
      }
      else if(op != colOp)
      {
        // Multiple columns with different operators.
        return Combinator.MIXED;
      }
    }

    return (op == Combinator.NULL) ? Combinator.AND : op;
  }

  private Combinator getOperator(ConditionOperand p_columnRef)
  {
    return getOperatorOr(p_columnRef, Combinator.AND);
  }

  private Combinator getOperatorOr(ConditionOperand p_columnRef, Combinator p_else)
  {
    return operators.containsKey(p_columnRef) ? operators.get(p_columnRef) : p_else;
  }

  private void addEntry(ConditionOperand p_columnRef, ConditionSet p_cs, Combinator p_operator)
  {
    put(p_columnRef, p_cs);
    operators.put(p_columnRef, p_operator);
  }

  /**
   * NULL is the identity, equal combinators stay, and any other pair gives MIXED: (NULL, OR) is
   * OR, while (AND, OR) is MIXED.
   */
  private Combinator combineOperators(Combinator op1, Combinator op2)
  {
    if(op1 == Combinator.NULL)
    {
      return op2;
    }
    else if(op2 == Combinator.NULL)
    {
      return op1;
    }
    else
    {
      return (op1 == op2) ? op1 : Combinator.MIXED;
    }
  }

  public ConditionMap intersect(ConditionMap p_cm, PropagationMode p_usage, QueryOptions p_optCtx) throws Exception
  {
    // Only the ValuePropagation and Optimized modes are accepted.
    Assertions.check((p_usage == PropagationMode.ValuePropagation) || (p_usage == PropagationMode.Optimized));
    ConditionMap result = null;
    // First iterate over all entries, this map may have unique entries.
    for(ConditionOperand columnRef : keySet())
    {
      ConditionSet cs1 = get(columnRef);
      ConditionSet cs2 = (p_cm != null && p_cm.containsKey(columnRef)) ? p_cm.get(columnRef) : null;
      // Combine the conditions.
      cs1 = cs1.intersect(cs2, p_usage, p_optCtx, context);
      // Not much to add if we have no evaluable content.
      if(cs1 == null) continue;

      Combinator combinedOp;
      if(p_cm == null)
      {
        combinedOp = getOperator(columnRef);
      }
      else
      {
        Combinator op1 = getOperator(columnRef);
        // When the other map lacks the column, op1 is passed as its default, so the column keeps
        // its own combinator.
        combinedOp = combineOperators(op1, p_cm.getOperatorOr(columnRef, op1));
      }
      if(result == null) result = new ConditionMap(columnRef, cs1, context, combinedOp);
      else result.addEntry(columnRef, cs1, combinedOp);
    }

    // Second, iterate over the other map which may have
    // columns not contained within this map.
    if(p_cm != null)
    {
      for(ConditionOperand columnRef : p_cm.keySet())
      {
        if(containsKey(columnRef))
          continue;

        // Columns found only in the other map are intersected with null and keep that map's
        // combinator.
        ConditionSet cs1 = p_cm.get(columnRef);
        ConditionSet cs2 = null;
        // Clean up the set.
        cs1 = cs1.intersect(cs2, p_usage, p_optCtx, context);
        // Not much to add if we have no evaluable content.
        if(cs1 == null) continue;

        Combinator combinedOp = p_cm.getOperator(columnRef);
        if(result == null)
        {
          result = new ConditionMap(columnRef, cs1, context, combinedOp);
        }
        else
        {
          result.addEntry(columnRef, cs1, combinedOp);
        }
      }
    }

    return result;
  }

  public ConditionMap union(ConditionMap p_cm, PropagationMode p_usage, QueryOptions p_optCtx) throws Exception
  {
    Assertions.check((p_usage == PropagationMode.ValuePropagation) || (p_usage == PropagationMode.Optimized));
    ConditionMap result = null;

    for(ConditionOperand columnRef : keySet())
    {
      ConditionSet cs1 = get(columnRef);
      ConditionSet cs2 = (p_cm != null && p_cm.containsKey(columnRef)) ? p_cm.get(columnRef) : null;
      // Combine the conditions.
      cs1 = cs1.union(cs2, p_usage, p_optCtx, context);

      // Not much to add if we have no evaluable content.
      if(cs1 == null) continue;

      Combinator combinedOp;
      // A column present on one side only gets OR combined with its own combinator: OR or NULL
      // stays OR, and AND becomes MIXED.
      if(p_cm == null || !p_cm.containsKey(columnRef))
      {
        combinedOp = combineOperators(Combinator.OR, getOperator(columnRef));
      }
      else
      {
        Combinator op1 = getOperator(columnRef);
        Combinator op2 = p_cm.getOperator(columnRef);
        // For a column on both sides the result is AND only when each side is AND or NULL; AND
        // with OR gives MIXED, and OR with OR gives OR, which then becomes MIXED when combined
        // with AND.
        combinedOp = combineOperators(Combinator.AND, combineOperators(op1, op2));
      }

      if(result == null) result = new ConditionMap(columnRef, cs1, context, combinedOp);
      else result.addEntry(columnRef, cs1, combinedOp);
    }

    if(p_cm != null)
    {
      for(ConditionOperand columnRef : p_cm.keySet())
      {
        if(containsKey(columnRef)) continue;

        ConditionSet cs1 = p_cm.get(columnRef);
        // Same one-sided rule as above, applied to columns found only in the other map.
        Combinator combinedOp = combineOperators(Combinator.OR, p_cm.getOperator(columnRef));
        // Clean up the set.
        cs1 = cs1.union(null, p_usage, p_optCtx, context);
        // Not much to add if we have no evaluable content.
        if(cs1 == null) continue;

        if(result == null) result = new ConditionMap(columnRef, cs1, context, combinedOp);
        else result.addEntry(columnRef, cs1, combinedOp);
      }
    }

    return result;
  }

  public ConditionMap propagate(PropagationMode p_usage, QueryOptions p_optCtx) throws Exception
  {
    ConditionMap result = null;
    for(ConditionOperand columnRef : keySet())
    {
      ConditionSet cs = get(columnRef);
      cs = cs.propagate(p_usage, p_optCtx, context);
      // Not much to add if we have no evaluable content.
      if(cs == null) continue;

      // Each column's combinator is carried over unchanged.
      Combinator currentOp = getOperator(columnRef);
      if(result == null) result = new ConditionMap(columnRef, cs, context, currentOp);
      else result.addEntry(columnRef, cs, currentOp);
    }

    return result;
  }

  /**
   * Sets the index on the operand objects themselves, both the set's own column reference and each
   * term's, matching table names through ColumnUtils.sameName.
   */
  public void setTableIndex(TableDefinition tableDef, int tableIndex) throws Exception
  {
    // Moves every column reference that belongs to the given table to the given table index.
    for(ConditionSet cs : values())
    {
      ConditionOperand columnRef = cs.getColumnReference();
      String tableName = columnRef.getTableName();
      if(ColumnUtils.sameName(tableName, tableDef.getName()))
        columnRef.setTableIndex(tableIndex);
      for(ExpressionList el : cs)
      {
        for(ConditionTerm cTerm : el)
        {
          columnRef = cTerm.getColumnReference();
          tableName = columnRef.getTableName();
          if(ColumnUtils.sameName(tableName, tableDef.getName()))
            columnRef.setTableIndex(tableIndex);
        }
      }
    }
  }

  /**
   * Empty sets are kept; a non-empty set whose resolve returns null is removed. Returns this when
   * nothing is removed, null when every column would go (the map is then left untouched), and
   * otherwise this after the removals.
   */
  public ConditionMap removeUnresolved(PropagationMode p_usage)
  {
    ConditionSet   curCs;
    List<ConditionOperand> removeList = null;

    for(ConditionOperand curCol : keySet())
    {
      curCs = get(curCol);
      if(curCs.size() > 0)
      {
        if(curCs.resolve(p_usage) == null)
        {
          // Conditionset exists yet is not usable. Consider empty.
          if(removeList == null)
          {
            removeList = new ArrayList<ConditionOperand>();
          }
          removeList.add(curCol);
        }
      }
    }

    // Removal waits until the key loop has ended, because removing from a TreeMap while iterating
    // its key set would make the iterator fail.
    if(removeList == null) return this;
    else if(removeList.size() == size()) return null;

    for(ConditionOperand delCol : removeList)
    {
      remove(delCol);
    }

    return this;
  }

  public QueryContext getContext()
  {
    return context;
  }
}
