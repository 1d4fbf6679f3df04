package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

/** 
 * enumerate the keys of a lookup table skipping any key that is nil
 */
public class LookupTableKeyEnumerator extends SetEnumerator {
/** 
 * Constructor
 */
public LookupTableKeyEnumerator(StLookupTable aTable) {
    // Enumerates the table's keys; the count field starts at the first slot.
    array = aTable.getKeyArray();
    count = 0;
}
public Object nextElement() {
	synchronized(array) {
        if (count < array.length) {
            // Null key slots are passed over first, and the position moves on by one past the key
            // returned.
            skipNulls();
            return array[count++];
        }
    }
	throw new NoSuchElementException("LookupTableKeyEnumerator");
}
}
