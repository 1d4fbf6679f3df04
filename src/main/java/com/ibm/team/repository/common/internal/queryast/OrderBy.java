package com.ibm.team.repository.common.internal.queryast;

/**
 * A sort key of a query: a field, the direction, and whether strings sort by the client locale.
 */
public class OrderBy extends AstNode {

    /**
     * @param field the field sorted on
     * @param asc whether the order is ascending
     * @return a new sort key
     */
    public static OrderBy create(FeaturePath field, boolean asc) {
        OrderBy node = new OrderBy();
        node.set("field", own(field)); //$NON-NLS-1$
        node.set("asc", Boolean.valueOf(asc)); //$NON-NLS-1$
        return node;
    }

    /** @return the field sorted on */
    public FeaturePath getField() {
        return (FeaturePath) get("field"); //$NON-NLS-1$
    }

    /** @return whether the order is ascending */
    public boolean isAsc() {
        return is("asc"); //$NON-NLS-1$
    }

    /** @return whether strings sort by the collation of the client locale */
    public boolean isUsingLocale() {
        // create leaves this feature unset.
        return is("usingLocale"); //$NON-NLS-1$
    }

    @Override
    void print(StringBuilder b, int style) {
        if (style == QUERY) {
            print(b, getField(), style);
            b.append(isAsc() ? " asc" : " desc"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Builder style writes a whole statement, for example "query.orderByDsc(<field>);" for
            // a descending key.
            b.append(isAsc() ? "query.orderByAsc(" : "query.orderByDsc("); //$NON-NLS-1$ //$NON-NLS-2$
            print(b, getField(), style);
            b.append(");"); //$NON-NLS-1$
        }
    }
}
