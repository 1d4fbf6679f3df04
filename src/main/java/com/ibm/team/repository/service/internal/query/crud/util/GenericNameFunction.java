package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * The default name of an element: {@link NamedEntity#name()} when it has one, else its text.
 */
public class GenericNameFunction implements NameFunction {

    /**
     * Answers the name of the object; null has no name.
     */
    public String nameof(Object anObject) {
        if (anObject == null) {
            return null;
        }
        if (anObject instanceof NamedEntity) {
            // A NamedEntity is named by name() only; toString is used just for other objects.
            return ((NamedEntity) anObject).name();
        }
        return anObject.toString();
    }
}
