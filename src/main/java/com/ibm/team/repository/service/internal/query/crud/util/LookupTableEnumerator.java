/*
 * Hands out a lookup table's value array one entry per nextElement call, using the array and count
 * fields inherited from SetEnumerator.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

public class LookupTableEnumerator extends SetEnumerator {
/** 
 * Constructor
 */
public LookupTableEnumerator(StLookupTable aTable) {
    array = aTable.getValueArray();
    count = 0;
}
public Object nextElement() {
	synchronized(array) {
        if (count < array.length) {
            skipNulls();
            return array[count++];
        }
    }
	// Reached once count has passed the end of the array.
	throw new NoSuchElementException("LookupTableEnumerator");
}
}
