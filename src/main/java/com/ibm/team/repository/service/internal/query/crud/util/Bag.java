package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An unordered collection that counts how often each element was added (Smalltalk Bag).
 */
public class Bag {

    /**
     * A LinkedHashMap keeps keys in order of first addition, which max relies on to let the
     * earliest of equally frequent elements win.
     */
    private final Map<Object, Integer> counts = new LinkedHashMap<Object, Integer>();

    private int size;

    /**
     * Creates an empty bag.
     */
    public Bag() {
        super();
    }

    /**
     * Adds one occurrence of the object; always answers true.
     */
    public boolean add(Object anObject) {
        Integer old = this.counts.get(anObject);
        this.counts.put(anObject, Integer.valueOf(old == null ? 1 : old.intValue() + 1));
        // Counts every occurrence, not distinct elements: adding 3 twice and 5 once gives size 3
        // with two keys.
        this.size++;
        return true;
    }

    /**
     * Answers how often the object was added.
     */
    public int occurrencesOf(Object anObject) {
        Integer n = this.counts.get(anObject);
        return n == null ? 0 : n.intValue();
    }

    /**
     * Answers the number of occurrences of all elements.
     */
    public int size() {
        return this.size;
    }

    /**
     * Answers true when nothing was added.
     */
    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Answers the most frequent element, which must be a number, as an int; of equally frequent
     * elements the first added wins.
     */
    public int max() {
        Object best = null;
        int bestCount = 0;
        for (Iterator<Map.Entry<Object, Integer>> it = this.counts.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, Integer> each = it.next();
            // The strict comparison keeps the earlier entry on ties.
            if (each.getValue().intValue() > bestCount) {
                best = each.getKey();
                bestCount = each.getValue().intValue();
            }
        }
        // No entry has a count above zero only when nothing was added.
        if (bestCount == 0) {
            throw new NoSuchElementException("Bag is empty"); //$NON-NLS-1$
        }
        // The winner must be a Number; any other element type fails this cast.
        return ((Number) best).intValue();
    }
}
