package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

/**
 * Enumerates the values of a {@link StDictionary}.
 */
public class DictionaryEnumerator extends SetEnumerator {

    /**
     * Enumerates the values of the dictionary.
     */
    public DictionaryEnumerator(StDictionary aDictionary) {
        super();
        this.array = aDictionary.getElementsArray();
        this.count = 0;
    }

    /**
     * Answers the value of the next association.
     */
    @Override
    public Object nextElement() {
        // Held on the dictionary's elements array while empty slots are skipped and one slot is
        // read.
        synchronized (this.array) {
            skipNulls();
            if (this.count < this.array.length) {
                // Each non-null slot holds an Association; only its value is answered, not the
                // key.
                return ((Association) this.array[this.count++]).value();
            }
        }
        throw new NoSuchElementException("DictionaryEnumerator"); //$NON-NLS-1$
    }
}
