package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * The default order of a {@link NamedCollection}: by element name, as {@link GenericNameFunction}
 * gives it; elements without a name come first.
 */
public class NamedCollectionOrderRelation implements OrderRelation {

    private final NameFunction nameFunction = new GenericNameFunction();

    /**
     * Answers true when the name of the first object sorts before the name of the second one.
     */
    public boolean precedes(Object anObj1, Object anObj2) {
        String name1 = this.nameFunction.nameof(anObj1);
        String name2 = this.nameFunction.nameof(anObj2);
        // A missing name precedes any present name, and two missing names are tied, so neither
        // precedes the other.
        if (name1 == null) {
            return name2 != null;
        }
        if (name2 == null) {
            return false;
        }
        // Names compare by String.compareTo, which is case sensitive.
        return name1.compareTo(name2) < 0;
    }
}
