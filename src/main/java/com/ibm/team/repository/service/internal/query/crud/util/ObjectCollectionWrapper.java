package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;

/**
 * Smalltalk-style enumeration protocol (do:, inject:into:, detect:, allSatisfy:, ...) over any
 * iterator; the array and list wrappers pass their own iterators in.
 */
@SuppressWarnings("rawtypes")
public class ObjectCollectionWrapper extends CollectionWrapper {

    /**
     * Creates a wrapper.
     */
    public ObjectCollectionWrapper() {
        super();
    }

    /**
     * Folds the elements into one value, starting from initValue.
     */
    public Object accumulate(Iterator it, AccumulatingFunction aFunction, Object initValue) {
        // With no elements the fold answers initValue unchanged; adding 1, 2, 3 from 0 answers 6.
        Object result = initValue;
        while (it.hasNext()) {
            result = aFunction.value(result, it.next());
        }
        return result;
    }

    /**
     * Passes every element to the function.
     */
    public void apply(Iterator it, VoidFunction aFunction) {
        while (it.hasNext()) {
            aFunction.value(it.next());
        }
    }

    /**
     * Passes the elements of two iterators in step to the function, until either one ends.
     */
    public void applyWith(Iterator it1, Iterator it2, TwoValuedFunction aFunction) {
        // Both iterators are checked before taking from either, so nothing is consumed from the
        // longer one once the shorter ends.
        while (it1.hasNext() && it2.hasNext()) {
            aFunction.value(it1.next(), it2.next());
        }
    }

    /**
     * Passes every element with its 0-based index to the function.
     */
    public void applyWithIndex(Iterator it, TwoValuedIntFunction aFunction) {
        int i = 0;
        while (it.hasNext()) {
            aFunction.value(it.next(), i++);
        }
    }

    /**
     * Answers true when every element passes the test (true for no elements).
     */
    public boolean conform(Iterator it, BooleanFunction aFunction) {
        while (it.hasNext()) {
            if (!aFunction.value(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers the first element that passes the test, or null.
     */
    public Object detect(Iterator it, BooleanFunction aFunction) {
        while (it.hasNext()) {
            Object each = it.next();
            if (aFunction.value(each)) {
                return each;
            }
        }
        // Null is also answered when a null element passes the test, so callers cannot tell that
        // case from no match.
        return null;
    }

    /**
     * Appends the elements to the buffer with the separator in between; a non-null function
     * turns each element into what is appended.
     */
    public void inBetweenOn(Iterator it, Function aFunction, String aSeparator, StringBuffer aBuffer) {
        while (it.hasNext()) {
            Object each = it.next();
            // A null function appends each element itself, through StringBuffer.append(Object).
            aBuffer.append(aFunction == null ? each : aFunction.value(each));
            // Separators go only between elements: a, b, c with ", " gives "a, b, c" and no
            // trailing separator.
            if (it.hasNext()) {
                aBuffer.append(aSeparator);
            }
        }
    }
}
