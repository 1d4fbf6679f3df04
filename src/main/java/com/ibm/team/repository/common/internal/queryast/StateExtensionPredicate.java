package com.ibm.team.repository.common.internal.queryast;

/**
 * Holds when the item has a state extension entry with the given key and value. The field is the
 * many-valued extension feature, e.g. <code>stringExtensions</code>; the SQL generator tests it
 * with a subselect on the extension table, so it needs no join of its own.
 */
public class StateExtensionPredicate extends Predicate {

    /**
     * @param field the extension feature
     * @param key the entry key
     * @param value the entry value
     * @return a new state extension predicate
     */
    public static StateExtensionPredicate create(FeaturePath field, QueryDataElement key, QueryDataElement value) {
        StateExtensionPredicate node = new StateExtensionPredicate();
        node.set("field", own(field)); //$NON-NLS-1$
        node.set("key", own(key)); //$NON-NLS-1$
        node.set("value", own(value)); //$NON-NLS-1$
        return node;
    }

    /** @return the extension feature */
    public FeaturePath getField() {
        return (FeaturePath) get("field"); //$NON-NLS-1$
    }

    /** @return the entry key */
    public QueryDataElement getKey() {
        return (QueryDataElement) get("key"); //$NON-NLS-1$
    }

    /** @return the entry value */
    public QueryDataElement getValue() {
        return (QueryDataElement) get("value"); //$NON-NLS-1$
    }

    @Override
    void print(StringBuilder b, int style) {
        print(b, getField(), style);
        // QUERY style prints map syntax, field[key] = value. Every other style prints the builder
        // call, field._eqKeyValue(key, value).
        b.append(style == QUERY ? "[" : "._eqKeyValue("); //$NON-NLS-1$ //$NON-NLS-2$
        print(b, getKey(), style);
        b.append(style == QUERY ? "] = " : ", "); //$NON-NLS-1$ //$NON-NLS-2$
        print(b, getValue(), style);
        // Only the builder style has a parenthesis to close.
        b.append(style == QUERY ? "" : ")"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
