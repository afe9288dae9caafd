/*
 * Models one SQL WHERE condition for combining and negating. It holds the condition text, a
 * three-state known result (true, false, or null for unknown), a positive flag, a keepEmpty flag
 * and an optional ConditionMap of per-column conditions. intersectInto ANDs two clauses and
 * appends one or more results to a caller's list; unionWith ORs them into a single clause or null;
 * negate rewrites this clause in place. When both sides carry condition maps, the combined map is
 * rendered back to SQL, and a rewrite that differs from the plain text is reported as a warning
 * through the connection's error handler unless that handler is a NullErrorHandler.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.List;

class WhereClause 
{
    /**
     * An empty input is replaced by 1=1 in the constructor.
     */
    private String sql;
    /**
     * null means the result is not known while planning; true or false means the result is fixed.
     */
    private Boolean knownValue;
    /**
     * When false, joinClauses renders this side as 1=1, any combined result is non-positive, and
     * negate marks the clause true without rendering a rewrite.
     */
    private final boolean positive;
    /**
     * When either side has it set and followUnknown is false, unionWith returns null for two
     * unknown clauses.
     */
    private final boolean keepEmpty;
    private ConditionMap valueSet;

    public WhereClause(boolean positive, String sql, Boolean knownValue, boolean keepEmpty, ConditionMap valueSet) 
    {
        this.positive = positive;
        this.sql = sql;
        if (StringUtils.isEmpty(this.sql))
        {
            this.sql = "1=1";
        }

        this.knownValue = knownValue;
        this.keepEmpty = keepEmpty;
        this.valueSet = valueSet;
    }

    // A clause that is not positive contributes the neutral "1=1".
    private static String joinClauses(WhereClause qa, WhereClause qb, String op) 
    {
        StringBuilder sb = new StringBuilder("(");
        // Example: a positive x=1 joined under AND with a non-positive clause gives (x=1 AND 1=1).
        sb.append(qa.isPositive() ? qa.getSql() : "1=1");
        sb.append(op);
        sb.append(qb.isPositive() ? qb.getSql() : "1=1");
        sb.append(")");
        return sb.toString();
    }

    public Boolean getKnownValue()
    {
        return knownValue;
    }

    public String getSql()
    {
        return sql;
    }

    public boolean isPositive() 
    {
        return positive;
    }

    public boolean isUnknown() 
    {
        return knownValue == null;
    }

    public boolean isFalse() 
    {
        // Compares after unboxing, so only a stored Boolean false counts; null is neither true nor
        // false.
        return knownValue != null && knownValue == false;
    }

    public boolean isTrue() 
    {
        return knownValue != null && knownValue == true;
    }

    public void intersectInto( WhereClause whereClause,
                               List<WhereClause> whereClauses,
                               QueryContext context ) throws Exception 
    {
        StringBuilder sql;
        ConditionMap newValueSet;
        Boolean knownValue;

        // Known values fold as in AND. True with an unknown clause hands back the other clause
        // unchanged, and true with a known value takes that value. A false side makes the result
        // false, and two unknown clauses stay unknown.
        if (isTrue())
        {
            if (whereClause.isUnknown())
            {
                whereClauses.add(whereClause);
                return;
            }
            knownValue = whereClause.knownValue;
        }
        else if (whereClause.isTrue())
        {
            if (isUnknown())
            {
                whereClauses.add(this);
                return;
            }
            knownValue = this.knownValue;
        }
        else if (isFalse() || whereClause.isFalse())
        {
            knownValue = false;
        }
        else
        {
            knownValue = null;
        }

        // The result is positive only if both inputs are, while keepEmpty carries over if either
        // input has it.
        boolean positive = isPositive() && whereClause.isPositive();
        boolean keep = keepEmpty || whereClause.keepEmpty;

        sql = null;
        newValueSet = null;
        // Conditions are merged per column only when the outcome is still unknown, both sides are
        // positive and both carry maps; otherwise the two SQL texts are joined below.
        if (knownValue == null && positive && this.valueSet != null && whereClause.valueSet != null )
        {
            newValueSet = this.valueSet.intersect( whereClause.valueSet,
                                      PropagationMode.ValuePropagation, 
                                      context.getOptions() );
        }

        if (newValueSet != null)
        {
            ErrorHandler errHandler = ConnectionUtil.getErrorHandler(context.getConnection());
            ArrayList<List<ConditionSet>> distList = null;
            ArrayList<ConditionSet> cleanList = null;
            // A null joiner means the map's combinator is neither AND nor OR; the loop is then
            // skipped, sql stays null, and the text join below is used.
            String joiner = operatorFor(newValueSet, " AND ");
            if (joiner != null)
            {
                for (ConditionSet condition : newValueSet.values())
                {
                    // One impossible condition makes the whole AND false: the rewrite is dropped
                    // and a warning is reported. The result is then built as if there were no
                    // rewrite, with knownValue false, unless StringUtils.isSame matches the two
                    // texts.
                    if (condition.isUnsatisfiable())
                    {
                        sql = null;
                        newValueSet = null;
                        knownValue = false;
                        distList = null;
                        Message eMsg = Message.UNSATISFIABLE_CONDITION;
                        errHandler.report(eMsg, Severity.WARNING );
                        break;
                    }
                    // A condition that splits into two or more alternatives is set aside for the
                    // cross product; the rest are rendered in place, so conditions a and b give
                    // (a) AND (b).
                    List<ConditionSet> dc = condition.distribute(context);
                    if (dc != null && dc.size() > 1)
                    {
                        if (distList == null)
                        {
                            distList = new ArrayList<List<ConditionSet>>();
                        }
                        distList.add(dc);
                        continue;
                    }

                    if (cleanList == null)
                    {
                        cleanList = new ArrayList<ConditionSet>();
                    }
                    String csql = condition.getSql();
                    if (sql == null)
                    {
                        sql = new StringBuilder();
                        sql.append("(").append(csql).append(")");
                    }
                    else
                    {
                        sql.append(joiner).append("(").append(csql).append(")");
                    }
                    cleanList.add(condition);
                }
            }

            // Expands the alternatives into separate clauses instead of one. Example: alternatives
            // [p, q] and [r, s] give p AND r, q AND r, p AND s and q AND s, each then ANDed with
            // every plain condition. All of these are added to the list, and neither input clause
            // is added.
            if( distList != null && whereClauses != null )
            { 
                List<WhereClause> clauseList = new ArrayList<WhereClause>();

                for (List<ConditionSet> conditionList : distList) 
                {
                    List<WhereClause> list2 = toClauses(conditionList, context);
                    clauseList = crossProduct(list2, clauseList, context);
                }

                if (cleanList != null)
                {
                    // Each remaining condition is ANDed into every clause, one at a time.
                    for (WhereClause clean : toClauses(cleanList, context))
                    {
                        clauseList = crossProduct(List.of(clean), clauseList, context);
                    }
                }

                whereClauses.addAll(clauseList);
                return;
            }

            // The rewrite is compared with the plain (this) AND (other) text and reported only
            // when StringUtils.isSame finds the two different.
            if (!(errHandler instanceof NullErrorHandler) && sql != null )
            {
                String sql1 = getSql();
                String sql2 = whereClause.getSql();
                String rsql = "(" + sql1 + ") AND (" + sql2 + ")";
                if (!StringUtils.isSame(sql.toString(), rsql))
                {
                    Message m = Message.CONDITION_REWRITTEN.format( sql.toString() + 
                                     Message.REWRITE_SEPARATOR.getText() + 
                                     rsql + 
                                     Message.REWRITE_SUFFIX.getText() );
                    errHandler.report(m, Severity.WARNING);
                }
            }
        }

        if( sql == null )
        {
            // When StringUtils.isSame matches the two texts, no AND is needed: this clause is
            // added as it is, and the known value and flags computed above go unused.
            if (StringUtils.isSame(getSql(), whereClause.getSql()))
            {
                whereClauses.add(this);
                return;
            }
            sql = new StringBuilder(joinClauses(this, whereClause, " AND "));
        }

        WhereClause clause
            = new WhereClause( positive, sql.toString(), knownValue, 
                               keep, newValueSet );
        // This path adds exactly one clause; the distributed path above may add several.
        whereClauses.add(clause);
    }

    private List<WhereClause> toClauses(List<ConditionSet> list, QueryContext context) throws Exception
    {
        List<WhereClause> list2 = new ArrayList<WhereClause>();
        for (ConditionSet c : list) 
        {
            // Each alternative becomes a positive clause with an unknown result and keepEmpty set,
            // holding a ConditionMap built from that condition's column reference and the
            // condition itself.
            String sql = c.getSql();
            ConditionMap cm 
                = new ConditionMap(c.getColumnReference(), c, context);
            WhereClause clause = new WhereClause(true, sql, null, true, cm) ;
            list2.add(clause);
        }
        return list2;
    }

    private List<WhereClause> crossProduct( List<WhereClause> list1, List<WhereClause> list2, 
                                            QueryContext context) throws Exception 
    {
        // Seeds the product: with nothing accumulated yet, list1's clauses are appended to list2,
        // which is changed and returned.
        if (list2.isEmpty())
        {
            list2.addAll(list1);
            return list2;
        }

        List<WhereClause> whereClauses = new ArrayList<WhereClause>();
        // Every pair is ANDed through intersectInto, and each pair adds one or more clauses, so
        // the result holds at least the product of the two list sizes.
        for( WhereClause qa : list1 ) 
        {
            for( WhereClause qb : list2 ) 
            {
                qb.intersectInto(qa, whereClauses, context);
            }
        }
        return whereClauses;
    }

    private String operatorFor(ConditionMap set, String defaultOp) 
    {
        // Without a map, the caller's default operator is used.
        if (set == null)
        {
            return defaultOp;
        }
        ConditionMap.Combinator co = set.getCombinedOperator();
        if (co == ConditionMap.Combinator.OR)
        {
            return " OR ";
        }
        else if (co == ConditionMap.Combinator.AND)
        {
            return " AND ";
        }
        // Any other combinator yields null, which callers take to mean no per-condition rendering.
        return null;
    }

    public WhereClause unionWith
        ( WhereClause whereClause, boolean followUnknown, QueryContext context ) throws Exception 
    {
        StringBuilder sql;
        ConditionMap newValueSet;
        Boolean knownValue;

        if (!followUnknown)
        {
            // When a side has keepEmpty set and both results are unknown, no combined clause is
            // made and null is returned; setting followUnknown skips this check.
            if ((keepEmpty || whereClause.keepEmpty) && 
                whereClause.isUnknown() && isUnknown())
            {
                return null;
            }
        }

        knownValue = null;
        // Known values fold as in OR. False with an unknown clause returns that other clause
        // itself, and false with a known value takes that value. A true side makes the result
        // true, and two unknown clauses stay unknown.
        if (isFalse())
        {
            if (whereClause.isUnknown())
            {
                return whereClause;
            }
            knownValue = whereClause.getKnownValue();
        }
        else if (whereClause.isFalse())
        {
            if (isUnknown())
            {
                return this; 
            }
            knownValue = getKnownValue();
        }
        else if (isTrue() || whereClause.isTrue())
        {
            knownValue = true;
        }

        boolean positive = isPositive() && whereClause.isPositive();
        sql = null;
        newValueSet = null;
        if (knownValue == null && positive && this.valueSet != null && whereClause.valueSet != null )
        {
            newValueSet = this.valueSet.union( whereClause.valueSet,
                                      PropagationMode.ValuePropagation, 
                                      context.getOptions() );
        }

        if (newValueSet != null)
        {
            String joiner = operatorFor(newValueSet, " OR ");

            if (joiner != null)
            {
                for (ConditionSet condition : newValueSet.values()) 
                {
                    // An impossible alternative cannot make the OR true, so it is left out:
                    // unsatisfiable a=1 alongside b=2 renders as (b=2).
                    if (condition.isUnsatisfiable())
                    {
                        continue;
                    }
                    String csql = condition.getSql();
                    if (sql == null)
                    {
                        sql = new StringBuilder();
                        sql.append("(").append(csql).append(")");
                    }
                    else
                    {
                        sql.append(joiner).append("(").append(csql).append(")");
                    }
                }
            }

            // If every condition was skipped, no alternative can hold: the union is known false.
            if (joiner != null && sql == null)
            {
                sql = new StringBuilder("1=0");
                knownValue = false;
            }

            ErrorHandler errHandler = ConnectionUtil.getErrorHandler(context.getConnection());
            if (!(errHandler instanceof NullErrorHandler) && sql != null )
            {
                String sql1 = getSql();
                String sql2 = whereClause.getSql();
                String rsql = "(" + sql1 + ") OR (" + sql2 + ")";
                if (!StringUtils.isSame(sql.toString(), rsql))
                {
                    Message m = Message.CONDITION_REWRITTEN.format( sql.toString() + 
                                     Message.REWRITE_SEPARATOR.getText() + 
                                     rsql + 
                                     Message.REWRITE_SUFFIX.getText());
                    errHandler.report(m, Severity.WARNING);
                }
            }
        }

        if( sql == null )
        {
            sql = new StringBuilder(joinClauses(this, whereClause, " OR "));
        }

        // The union never keeps the keepEmpty flag, whatever the inputs had.
        WhereClause clause
            = new WhereClause( positive, sql.toString(), knownValue, 
                               false, newValueSet );
        return clause;
    }

    public WhereClause negate(QueryContext context) throws Exception
    {
        String sql;
        StringBuilder propSql;
        ConditionMap newValueSet;

        // Changes this object and returns it: x=1 becomes NOT (x=1) before any rewrite.
        sql = this.sql == null ? null : "NOT (" + this.sql + ")";
        this.sql = sql;

        // A non-positive clause is marked true and returned at once, keeping its condition map;
        // otherwise true and false swap, and unknown stays unknown.
        if (!isPositive())
        {
            this.knownValue = true;
            return this;
        }
        else if (isTrue())
        {
            this.knownValue = false;
        }
        else if (isFalse())
        {
            this.knownValue = true;
        }

        propSql = null;
        newValueSet 
            = valueSet == null 
              ? null 
              : valueSet.propagate( PropagationMode.ValuePropagation, 
                                    context.getOptions() );

        if (newValueSet != null)
        {
            String joiner = operatorFor(newValueSet, " AND ");
            if (joiner != null)
            {
                for (ConditionSet condition : newValueSet.values()) 
                {
                    // An impossible condition, or one with empty SQL, abandons the rewrite; the
                    // clause then keeps the NOT text and loses its condition map.
                    if (condition.isUnsatisfiable()) 
                    {
                        propSql = null;
                        newValueSet = null;
                        break;
                    }

                    String csql = condition.getSql();
                    if (StringUtils.isEmpty(csql))
                    {
                        propSql = null;
                        newValueSet = null;
                        break;
                    }

                    if (propSql == null)
                    {
                        propSql = new StringBuilder();
                        propSql.append("(").append(csql).append(")");
                    }
                    else
                    {
                        propSql.append(joiner).append("(").append(csql).append(")");
                    }
                }
            }

            ErrorHandler errHandler = ConnectionUtil.getErrorHandler(context.getConnection());
            if ( !(errHandler instanceof NullErrorHandler) && propSql != null &&
                 !StringUtils.isSame(propSql.toString(), sql))
            {
                Message eMsg;
                eMsg = Message.CONDITION_REWRITTEN.format( propSql.toString() + 
                                Message.REWRITE_SEPARATOR.getText() + 
                                sql + 
                                Message.REWRITE_SUFFIX.getText() );
                errHandler.report(eMsg, Severity.WARNING);
            }
        }

        // A complete rewrite replaces the NOT text.
        if (propSql != null)
        {
            this.sql = propSql.toString();
        }

        // This is null whenever the rewrite was abandoned or there was no map to propagate.
        this.valueSet = newValueSet;
        return this;
    }
}
