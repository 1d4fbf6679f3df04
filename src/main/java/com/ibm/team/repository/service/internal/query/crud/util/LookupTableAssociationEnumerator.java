package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

/**
 * Enumerates the entries of a {@link StLookupTable} as new {@link Association}s of key and value,
 * passing over slots without a key.
 */
public class LookupTableAssociationEnumerator extends SetEnumerator {

    private final Object[] values;

    /**
     * Enumerates the entries of the table.
     */
    public LookupTableAssociationEnumerator(StLookupTable aTable) {
        super();
        // Keys and values are parallel arrays: the value of the key at slot i sits at slot i of
        // the value array.
        this.array = aTable.getKeyArray();
        this.values = aTable.getValueArray();
        this.count = 0;
    }

    /**
     * Answers the next key and its value as an Association.
     */
    @Override
    public Object nextElement() {
        synchronized (this.array) {
            skipNulls();
            if (this.count < this.array.length) {
                int i = this.count++;
                // A new Association is made on each call, pairing the key and value at the slot
                // found by skipNulls.
                return new Association(this.array[i], this.values[i]);
            }
        }
        throw new NoSuchElementException("LookupTableAssociationEnumerator"); //$NON-NLS-1$
    }
}
