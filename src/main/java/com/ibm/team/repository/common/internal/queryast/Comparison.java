package com.ibm.team.repository.common.internal.queryast;

/**
 * Compares two values: <code>left operator right</code>. Booleans are compared with the
 * literals 1 and 0; an exact item type test compares an {@link ItemTypePseudoVariable} with an
 * item type argument.
 */
public class Comparison extends Predicate {

    /** Equal. */
    public static final int EQ = 0;
    /** Not equal. */
    public static final int NOT_EQ = 1;
    /** Less than. */
    public static final int LT = 2;
    /** Less than or equal. */
    public static final int LT_OR_EQ = 3;
    /** Greater than. */
    public static final int GT = 4;
    /** Greater than or equal. */
    public static final int GT_OR_EQ = 5;

    /**
     * Both tables are indexed by the operator constants, so their order must follow EQ through
     * GT_OR_EQ. An operator outside 0..5 throws ArrayIndexOutOfBoundsException when it is printed.
     */
    private static final String[] SQL = { "=", "<>", "<", "<=", ">", ">=" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    private static final String[] JAVA = { "_eq", "_notEq", "_lt", "_ltOrEq", "_gt", "_gtOrEq" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /**
     * @param operator one of the operator constants
     * @param left the first value
     * @param right the second value
     * @return a new comparison
     */
    public static Comparison create(int operator, QueryDataElement left, QueryDataElement right) {
        Comparison node = new Comparison();
        node.set("operator", Integer.valueOf(operator)); //$NON-NLS-1$
        node.set("left", own(left)); //$NON-NLS-1$
        node.set("right", own(right)); //$NON-NLS-1$
        return node;
    }

    /** @return the operator, one of the constants */
    public int getOperator() {
        return getInt("operator"); //$NON-NLS-1$
    }

    /** @return the SQL form of the operator, e.g. "&lt;=" */
    public String getSqlOperator() {
        return SQL[getOperator()];
    }

    /** @return the first value */
    public QueryDataElement getLeft() {
        return (QueryDataElement) get("left"); //$NON-NLS-1$
    }

    /** @return the second value */
    public QueryDataElement getRight() {
        return (QueryDataElement) get("right"); //$NON-NLS-1$
    }

    @Override
    void print(StringBuilder b, int style) {
        if (style == QUERY) {
            print(b, getLeft(), style);
            b.append(' ').append(getSqlOperator()).append(' ');
            print(b, getRight(), style);
        } else if (getLeft() instanceof ItemTypePseudoVariable) {
            print(b, ((ItemTypePseudoVariable) getLeft()).getFeature(), style);
            b.append("._isTypeOf("); //$NON-NLS-1$
            print(b, getRight(), style);
            b.append(')');
        } else if (getRight() instanceof Literal.BooleanLiteral && getOperator() == EQ) {
            print(b, getLeft(), style);
            b.append("1".equals(((Literal) getRight()).getStringValue()) ? "._isTrue()" : "._isFalse()"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            print(b, getLeft(), style);
            b.append('.').append(JAVA[getOperator()]).append('(');
            print(b, getRight(), style);
            b.append(')');
        }
    }
}
