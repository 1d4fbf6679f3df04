package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * The default order between any two objects: null first, numbers by value, mutually comparable
 * objects by their natural order, everything else by the text of toString().
 */
public class GenericOrderRelation implements OrderRelation {

    /**
     * Answers true when the first object sorts strictly before the second one.
     */
    public boolean precedes(Object anObj1, Object anObj2) {
        return compare(anObj1, anObj2) < 0;
    }

    /**
     * Compares two objects in the generic order.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int compare(Object anObj1, Object anObj2) {
        if (anObj1 == anObj2) {
            return 0;
        }
        if (anObj1 == null) {
            return -1;
        }
        if (anObj2 == null) {
            return 1;
        }
        if (anObj1 instanceof Number && anObj2 instanceof Number) {
            // Numbers of different classes compare by double value, so Integer 2 sorts before Long
            // 3 and equals Double 2.0.
            return Double.compare(((Number) anObj1).doubleValue(), ((Number) anObj2).doubleValue());
        }
        // Natural order is used only when the second object is an instance of the first one's
        // class, so compareTo gets a type it accepts.
        if (anObj1 instanceof Comparable && anObj1.getClass().isInstance(anObj2)) {
            return ((Comparable) anObj1).compareTo(anObj2);
        }
        return anObj1.toString().compareTo(anObj2.toString());
    }
}
