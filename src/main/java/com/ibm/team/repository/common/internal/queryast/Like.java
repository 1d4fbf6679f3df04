package com.ibm.team.repository.common.internal.queryast;

/**
 * Matches a string value against an SQL LIKE pattern. A case-insensitive match has both sides
 * wrapped in <code>upper</code> functions.
 */
public class Like extends Predicate {

    /**
     * @param left the value matched
     * @param pattern the pattern
     * @param escape the escape character of the pattern, or <code>null</code>
     * @return a new like predicate
     */
    public static Like create(QueryDataElement left, QueryDataElement pattern, String escape) {
        Like node = new Like();
        node.set("left", own(left)); //$NON-NLS-1$
        node.set("pattern", own(pattern)); //$NON-NLS-1$
        node.set("escape", escape); //$NON-NLS-1$
        return node;
    }

    /** @return the value matched */
    public QueryDataElement getLeft() {
        return (QueryDataElement) get("left"); //$NON-NLS-1$
    }

    /** @return the pattern */
    public QueryDataElement getPattern() {
        return (QueryDataElement) get("pattern"); //$NON-NLS-1$
    }

    /** @return the escape character of the pattern, or <code>null</code> */
    public String getEscape() {
        return (String) get("escape"); //$NON-NLS-1$
    }

    /** @return whether both sides are upper-cased, i.e. the match ignores case */
    public boolean isIgnoreCase() {
        // An upper call on only one side counts as case-sensitive, and such a predicate prints as
        // a plain like with the upper call kept.
        return isUpper(getLeft()) && isUpper(getPattern());
    }

    private static boolean isUpper(QueryDataElement element) {
        return element instanceof ScalarFunction && ((ScalarFunction) element).getFunction() == ScalarFunctionType.UPPER_LITERAL;
    }

    @Override
    void print(StringBuilder b, int style) {
        // Query style prints the upper calls as they stand.
        if (style == QUERY) {
            print(b, getLeft(), style);
            b.append(" like "); //$NON-NLS-1$
            print(b, getPattern(), style);
            if (getEscape() != null) {
                b.append(" escape '").append(getEscape()).append('\''); //$NON-NLS-1$
            }
            return;
        }
        boolean ignoreCase = isIgnoreCase();
        // Builder style unwraps the upper calls and prints _ignoreCaseLike on their first
        // arguments, so upper(x) like upper(?1) becomes x._ignoreCaseLike(arg1).
        print(b, ignoreCase ? ((ScalarFunction) getLeft()).getArgs().get(0) : getLeft(), style);
        b.append(ignoreCase ? "._ignoreCaseLike(" : "._like("); //$NON-NLS-1$ //$NON-NLS-2$
        print(b, ignoreCase ? ((ScalarFunction) getPattern()).getArgs().get(0) : getPattern(), style);
        if (getEscape() != null) {
            b.append(", '").append(getEscape()).append('\''); //$NON-NLS-1$
        }
        b.append(')');
    }
}
