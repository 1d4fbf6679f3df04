package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of the query AST package: creates the Java object bound to each EClass.
 */
public class QueryastFactory extends EFactoryImpl {

    /** The factory singleton. */
    public static final QueryastFactory eINSTANCE = new QueryastFactory();

    QueryastFactory() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Abstract EClasses have no bound Java class, so creating one throws
        // IllegalArgumentException.
        Class<?> javaClass = QueryastPackage.eINSTANCE.javaClassOf(eClass);
        if (javaClass == null) {
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            // Each bound class needs a no-argument constructor; reflective failures are rethrown
            // unchecked.
            return (EObject) javaClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param value the number
     * @return a new integer literal
     */
    public Literal.NumericLiteral createNumericLiteral(Integer value) {
        // A null value yields the text "null", because String.valueOf picks its Object overload.
        return Literal.create(new Literal.NumericLiteral(), ElementType.INT_LITERAL, String.valueOf(value));
    }

    /**
     * @param value the text
     * @return a new string literal
     */
    public Literal.StringLiteral createStringLiteral(String value) {
        return Literal.string(value);
    }
}
