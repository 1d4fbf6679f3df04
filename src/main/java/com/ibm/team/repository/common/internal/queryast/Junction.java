package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * A predicate joining two predicates with a logical operator.
 */
public abstract class Junction extends Predicate {

    /** Sets up a new junction of <code>left</code> and <code>right</code>. */
    static <T extends Junction> T create(T junction, Predicate left, IPredicate right) {
        junction.set("left", own(left)); //$NON-NLS-1$
        // The right operand must be a Predicate of this package; any other IPredicate makes the
        // cast throw ClassCastException.
        junction.set("right", own((Predicate) right)); //$NON-NLS-1$
        return junction;
    }

    /** @return the first operand */
    public Predicate getLeft() {
        return (Predicate) get("left"); //$NON-NLS-1$
    }

    /** @return the second operand */
    public Predicate getRight() {
        return (Predicate) get("right"); //$NON-NLS-1$
    }

    /** @return the operator's name, "and" or "or" */
    public abstract String getOperator();

    @Override
    void print(StringBuilder b, int style) {
        // Query style parenthesizes every junction, so a and (b or c) prints as "(a and (b or
        // c))". Builder style chains instead, as a._and(b._or(c)).
        if (style == QUERY) {
            b.append('(');
            print(b, getLeft(), style);
            b.append(' ').append(getOperator()).append(' ');
            print(b, getRight(), style);
            b.append(')');
        } else {
            print(b, getLeft(), style);
            b.append("._").append(getOperator()).append('('); //$NON-NLS-1$
            print(b, getRight(), style);
            b.append(')');
        }
    }
}
