/*
 * Enumerates the keys of an StDictionary's element array, reading each slot at count as an
 * Association and yielding its key.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

public class DictionaryKeyEnumerator extends SetEnumerator {
public DictionaryKeyEnumerator(StDictionary aDictionary) {
	array = aDictionary.getElementsArray();
	count = 0;
}
@Override
public Object nextElement() {
	synchronized(array) {
		if(count < array.length) {
			skipNulls();
			// skipNulls runs before the cast, and count is advanced past the slot it reads; once
			// count reaches the array length the call throws NoSuchElementException.
			return ((Association)array[count++]).key();
		}
	}
	throw new NoSuchElementException("DictionaryKeyEnumerator");
}
}
