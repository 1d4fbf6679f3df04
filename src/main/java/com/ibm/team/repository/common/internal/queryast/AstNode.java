package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the query AST nodes: an EMF object of {@link QueryastPackage} whose features are read
 * and written by name. Nodes print themselves in three styles: the readable query text used by
 * {@link #toString()}, Java query-building code, and the same code over dynamic query models.
 */
public abstract class AstNode extends DynamicEObjectImpl {

    /** Print style of the query text. */
    static final int QUERY = 0;
    /** Print style of Java code over the typed query models. */
    static final int JAVA = 1;
    /** Print style of Java code over dynamic query models. */
    static final int DYNAMIC = 2;

    /**
     * Creates a node of the EClass bound to its Java class.
     */
    protected AstNode() {
        eSetClass(QueryastPackage.eINSTANCE.eClassOf(getClass()));
    }

    /** @return the value of the feature named <code>feature</code> */
    protected Object get(String feature) {
        return eGet(eClass().getEStructuralFeature(feature));
    }

    /** Sets the feature named <code>feature</code>. */
    protected void set(String feature, Object value) {
        eSet(eClass().getEStructuralFeature(feature), value);
    }

    /** @return the int value of the feature named <code>feature</code> */
    protected int getInt(String feature) {
        Object value = get(feature);
        return value == null ? 0 : ((Integer) value).intValue();
    }

    /** @return the boolean value of the feature named <code>feature</code> */
    protected boolean is(String feature) {
        return Boolean.TRUE.equals(get(feature));
    }

    /** @return the list value of the many-valued feature named <code>feature</code> */
    @SuppressWarnings("unchecked")
    protected <T> EList<T> list(String feature) {
        return (EList<T>) get(feature);
    }

    /**
     * Returns a node that can be placed under a new parent: the node itself while it has none,
     * else a copy, so that one field or argument can be used in several predicates.
     */
    static <T extends EObject> T own(T node) {
        return node == null || node.eContainer() == null ? node : EcoreUtil.copy(node);
    }

    /** Appends this node in the given style. */
    abstract void print(StringBuilder b, int style);

    /** Appends <code>node</code> in the given style, or "null". */
    static void print(StringBuilder b, Object node, int style) {
        if (node == null) {
            b.append("null"); //$NON-NLS-1$
        } else {
            ((AstNode) node).print(b, style);
        }
    }

    /** Appends the nodes separated by commas. */
    static void printList(StringBuilder b, Iterable<?> nodes, int style) {
        String separator = ""; //$NON-NLS-1$
        for (Object node : nodes) {
            b.append(separator);
            print(b, node, style);
            separator = ", "; //$NON-NLS-1$
        }
    }

    /**
     * @return the readable query text of this node
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        print(b, QUERY);
        return b.toString();
    }
}
