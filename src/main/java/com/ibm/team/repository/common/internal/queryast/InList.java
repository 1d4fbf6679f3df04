package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IInListValueSource;

import org.eclipse.emf.common.util.EList;

/**
 * Holds when a field equals one of a list of values, or one of the values of an
 * {@link IInListValueSource} (which the server loads into a temporary table).
 */
public class InList extends Predicate {

    /**
     * Not a feature of the InList EClass, so EMF copying and XMI serialization never carry it, and
     * transient keeps Java serialization from writing it as well.
     */
    private transient IInListValueSource inputValueSource;

    /**
     * @param field the field tested
     * @param values the values, each a {@link QueryDataElement}
     * @return a new in-list predicate
     */
    public static InList create(FeaturePath field, Object[] values) {
        InList node = new InList();
        node.set("field", own(field)); //$NON-NLS-1$
        for (Object value : values) {
            // Every value must be a QueryDataElement or the cast throws ClassCastException; a null
            // array throws NullPointerException.
            node.getValues().add(own((QueryDataElement) value));
        }
        return node;
    }

    /**
     * @param field the field tested
     * @param source the source of the values
     * @return a new in-list predicate over a value source
     */
    public static InList create(FeaturePath field, IInListValueSource source) {
        // The listed values start empty here; the values come from the source.
        InList node = create(field, new Object[0]);
        node.inputValueSource = source;
        return node;
    }

    /** @return the field tested */
    public FeaturePath getField() {
        return (FeaturePath) get("field"); //$NON-NLS-1$
    }

    /** @return the listed values */
    public EList<QueryDataElement> getValues() {
        return list("values"); //$NON-NLS-1$
    }

    /** @return the source of the values, or <code>null</code> when they are listed */
    public IInListValueSource getInputValueSource() {
        return inputValueSource;
    }

    @Override
    void print(StringBuilder b, int style) {
        print(b, getField(), style);
        b.append(style == QUERY ? " in (" : "._in("); //$NON-NLS-1$ //$NON-NLS-2$
        if (inputValueSource != null) {
            // The marker comes before any listed values, so after create(field, source) the query
            // form reads "field in (<value source>)".
            b.append("<value source>"); //$NON-NLS-1$
        }
        printList(b, getValues(), style);
        b.append(')');
    }
}
