package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IAggregateFunction;

/**
 * An aggregate function over a query value, e.g. <code>max(modified)</code>.
 */
public class AggregateFunction extends AstNode implements QueryDataElement, IAggregateFunction {

    /**
     * @param function the function; {@link AggregateFunctionType#COUNT_LITERAL} gives a {@link Count}
     * @param field the value aggregated, <code>null</code> for <code>count(*)</code>
     * @param distinct whether only distinct values count
     * @return a new function node
     */
    public static AggregateFunction create(AggregateFunctionType function, QueryDataElement field, boolean distinct) {
        AggregateFunction node = function == AggregateFunctionType.COUNT_LITERAL ? new Count() : new AggregateFunction();
        node.set("function", Integer.valueOf(function.getValue())); //$NON-NLS-1$
        node.set("distinct", Boolean.valueOf(distinct)); //$NON-NLS-1$
        node.set("field", own(field)); //$NON-NLS-1$
        return node;
    }

    /** @return the function */
    public AggregateFunctionType getFunction() {
        return AggregateFunctionType.get(getInt("function")); //$NON-NLS-1$
    }

    /** @return the value aggregated, <code>null</code> for <code>count(*)</code> */
    public QueryDataElement getField() {
        return (QueryDataElement) get("field"); //$NON-NLS-1$
    }

    /** @return whether only distinct values count */
    public boolean isDistinct() {
        return is("distinct"); //$NON-NLS-1$
    }

    public String toSelectionNameString() {
        return toString();
    }

    @Override
    void print(StringBuilder b, int style) {
        b.append(getFunction()).append('(').append(isDistinct() ? "distinct " : ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (getField() == null) {
            b.append('*');
        } else {
            print(b, getField(), style);
        }
        b.append(')');
    }
}
