package com.ibm.team.repository.common.internal.queryast;

/**
 * Holds when its operand does not.
 */
public class Not extends Predicate {

    /** @return a new negation of <code>predicate</code> */
    static Not create(Predicate predicate) {
        Not node = new Not();
        node.set("predicate", own(predicate)); //$NON-NLS-1$
        return node;
    }

    /** @return the negated predicate */
    public Predicate getPredicate() {
        return (Predicate) get("predicate"); //$NON-NLS-1$
    }

    @Override
    void print(StringBuilder b, int style) {
        if (style == QUERY) {
            // Query style puts the operand in parentheses after "not"; builder style writes the
            // negation after the operand, as a._not().
            b.append("not ("); //$NON-NLS-1$
            print(b, getPredicate(), style);
            b.append(')');
        } else {
            print(b, getPredicate(), style);
            b.append("._not()"); //$NON-NLS-1$
        }
    }
}
