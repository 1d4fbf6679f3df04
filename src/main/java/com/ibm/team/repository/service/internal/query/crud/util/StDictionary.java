/*
 * Maps keys to values in an open-addressed hash table of Association entries, using linear probing
 * that starts at the key's home slot and wraps to the table's start. Lookups, puts and key
 * removals probe the same way and stop at the first empty slot, so each key must sit in the
 * unbroken run of filled slots that begins at its home slot. Inserts double the table through
 * rehash once more than half the slots are taken. Key removals close the gap with rehashTo instead
 * of leaving markers, which keeps that run unbroken. Key equality comes from eq and hashing from
 * the inherited hash function, while value tests use valueEq.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A StDictionary is an unordered collection of associations between a key and
 * a value. Keys must be unique, the same value may be stored under more than one
 * key.
 * 
 * ST implementation class
 */
public class StDictionary extends StCollection {

/**
 * Number of occupied slots, read by size, isEmpty and notEmpty; each new entry adds one, each key
 * removal subtracts one, and clear and initialize reset it to zero.
 */
private int  elementCount;
/**
 * Slot table where null marks an empty slot; there are no deletion markers, so a null always ends
 * a probe.
 */
private Association elementsArray[];

public StDictionary() {
	super();
	this.initialize(StCollection.minimumSize());
}

public StDictionary(int size) {
	super();
	// Allocates at least twice the requested count, so that count fits under the half-full limit:
	// size 10 gives 10 plus max(10, minimum), at least 20 slots.
	this.initialize(size + Math.max(size, StCollection.minimumSize()));
}

public StDictionary(EqualityRelation relation) {
	super(relation);
}

public StDictionary(HashFunction function) {
	super();
	this.hashFunction(function);
}

public StDictionary(HashFunction function, EqualityRelation relation) {
	super(function, relation);
}

/**
 * Checks if the Dictionary might have to grow before adding the
 * given number of elements.
 */
private void aboutToAdd(int numElements) {
	// Grows to twice the incoming count so those entries fill at most half the table; for 6 new
	// entries a table shorter than 12 slots is rebuilt at length 12.
	if( (numElements * 2) > elementsArray.length )
		this.rehash(numElements * 2);
}

public boolean add(Association newAssoc) {
	int size = elementsArray.length;
	Object key = newAssoc.key();
	// Probes from the home slot to the table end, then wraps to the front; an equal key found on
	// the way only gets the new association's value, and the new association itself is not stored.
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null) {
			elementsArray[i] = newAssoc;
			// Compares the count before the increment, so with 8 slots the table doubles to 16
			// when the sixth entry arrives (old count 5 > 4).
			if (elementCount++ > (size / 2))
				this.expand();
			return true;
		} else if (this.eq(tempNode.key(), key))
			{   // Already there.
				tempNode.value(newAssoc.value());
				return true;
			}
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null) {
			elementsArray[i] = newAssoc;
			if (elementCount++ > (size / 2))
				this.expand();
			return true;
		} else if (this.eq(tempNode.key(), key))
			{   // Already there.
				tempNode.value(newAssoc.value());
				return true;
			}
	}
	// No free slot in either sweep: grows the table and retries on it, since expand returns this
	// same dictionary.
	this.expand().add(newAssoc);
	return true;
}

public boolean add(Object newAssoc) {
	return this.add((Association)newAssoc);
}

public Dictionary addAll(Dictionary associations) {
	this.aboutToAdd(associations.size());
	return associations;
}

public Object associationAt(Object key) {
	int size = elementsArray.length;
	// Returns the stored Association itself rather than its value, or null once an empty slot or
	// the end of the probe is reached.
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return null;		// Not there.
		if (this.eq(tempNode.key(), key))
			return tempNode;    // Found it.
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return null;		// Not there.
		if (this.eq(tempNode.key(), key))
			return tempNode;    // Found it.
	}
	return null;
}

public Enumeration associationElements() {
	return new SetEnumerator(this);
}

public void clear() {
	for (int i = 0; i < elementsArray.length; i++)
		elementsArray[i] = null;
	elementCount = 0;
}

public Enumeration elements() {
	return new DictionaryEnumerator(this);
}

/**
 * Resize a table by doubling it.
 */
private StDictionary expand() {
	return this.rehash(elementsArray.length + elementsArray.length);
}

public Object get(char key) {
	return this.get(new Character(key));
}

public Object get(int key) {
	return this.get(new Integer(key));
}

/**
 * Returns null both for a missing key and for a key stored with a null value; includesKey tells
 * the two apart.
 */
public Object get(Object key) {
	int size = elementsArray.length;
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		// An empty slot ends the search because inserts fill the first free slot after the home
		// slot and removals shift later entries back.
		if (tempNode == null)
			return null;		// Not there.
		if (this.eq(tempNode.key(), key))
			return tempNode.value();    // Found it.
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return null;		// Not there.
		if (this.eq(tempNode.key(), key)) {
			return tempNode.value();    // Found it.
		}
	}
	return null;
}

public Object get(boolean key) {
	return this.get(new Boolean(key));
}

/**
 * Returns the live table, not a copy; writes through it bypass elementCount.
 */
protected Association[] getElementsArray() {
	return elementsArray;
}

/**
 * hashIndex determines the starting position in the table for a given key.
 */
private int hashIndex(Object item) {
	return this.hashIndex(item, elementsArray.length);
}

/**
 * hashIndex determines the starting position in the table for a given key.
 */
private int hashIndex(Object item, int tableSize) {
	// Clearing the sign bit keeps negative hash values in range: hashValue -7 becomes 2147483641,
	// which is slot 1 in an 8-slot table.
	return (this.hashFunction().hashValue(item) & 0x7FFFFFFF) % tableSize;
}

public boolean includes(Object value) {
	// Searches values rather than keys, so it cannot use the hash and scans every slot of the
	// table.
	for (int i = 0; i < elementsArray.length; i++)
		if ((elementsArray[i] != null) && this.valueEq(elementsArray[i].value(), value))
			return true;
	return false;
}

public boolean includesKey(char key) {
	return this.includesKey(new Character(key));
}

public boolean includesKey(int key) {
	return this.includesKey(new Integer(key));
}

public boolean includesKey(Object key) {
	int size = elementsArray.length;
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return false;		// Not there.
		if (this.eq(tempNode.key(), key))
			return true;    // Found it.
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return false;		// Not there.
		if (this.eq(tempNode.key(), key))
			return true;    // Found it.
	}
	return false;
}

public boolean includesKey(boolean key) {
	return this.includesKey(new Boolean(key));
}

public void initialize(int size) {
	super.initialize(size);
	elementCount = 0;
	// Replaces the table with a fresh one of exactly size slots, dropping any earlier entries.
	elementsArray = new Association[size];
}

public boolean isEmpty() {
	if (elementCount == 0)
		return true;
	return false;
}

public Iterator iterator() {
	return new DictionaryEnumerator(this);
}

public Enumeration keyElements() {
	return new DictionaryKeyEnumerator(this);
}

public Vector keys() {
	Enumeration e = this.associationElements();
	// Presized to the entry count; keys come in whatever order associationElements yields.
	Vector vec = new Vector(this.size());
	while (e.hasMoreElements()) {
		vec.addElement(((Association)e.nextElement()).key());
	}
	return vec;
}

public boolean notEmpty() {
	if (elementCount != 0)
		return true;
	return false;
}

/* Removes the key of each association delivered by the iterator.
 Probing starts at the key's hash index and moves on until the key
 is found and removed or an empty slot ends the search.
 */
private void primRemoveAllKeys(Iterator keys) {
	int size = elementsArray.length;

	while (keys.hasNext()){
		// Each item is cast to Association and only its key is used, so removeAllKeys expects
		// associations, not bare keys.
		Object k = ((Association)keys.next()).key();

		int i = this.hashIndex(k);
		boolean keyRemoved = false;
		while (!keyRemoved){
			if (i >= size) i = 0;
			Association tempNode = elementsArray[i];
			if (tempNode == null){
				keyRemoved = true;
			} else {
				// Entries whose key is this dictionary itself are skipped by identity before eq is
				// called.
				if ((tempNode.key() != this) && this.eq(tempNode.key(), k)){
					// rehashTo refills the freed slot from later entries in the same array, so the
					// length captured above stays valid.
					this.rehashTo(i);
					elementCount--;
					keyRemoved = true;
				} else {
					i++;
				}
			}
		}
	}
}

public Object put(char[] key, Object value) {
	// A char array key is turned into a String, so later lookups must pass an equal String.
	return this.put(new String(key), value);
}

public Object put(char key, Object value) {
	return this.put(new Character(key), value);
}

public Object put(int key, int value) {
	return this.put(new Integer(key), new Integer(value));
}

public Object put(int key, Object value) {
	return this.put(new Integer(key), value);
}

public Object put(Object key, char value) {
	return this.put(key, new Character(value));
}

public Object put(Object key, int value) {
	return this.put(key, new Integer(value));
}

/**
 * Returns the value passed in, not the value it replaces.
 */
public Object put(Object key, Object value) {
	int size = elementsArray.length;
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null) {
			elementsArray[i] = new Association(key, value);
			elementCount++;
			// Counts first, then compares: with 8 slots the fifth entry makes 5 > 4 and doubles
			// the table to 16, one entry sooner than add.
			if (elementCount > (size / 2))
				this.expand();
			return value;
		} else if (this.eq(tempNode.key(), key))
			{   // Already there.
				tempNode.value(value);
				return value;
			}
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null) {
			elementsArray[i] = new Association(key, value);
			elementCount++;
			if (elementCount > (size / 2))
				this.expand();
			return value;
		} else if (this.eq(tempNode.key(), key))
			{   // Already there.
				tempNode.value(value);
				return value;
			}
	}
	// No empty slot in either sweep: grows the table and retries on the larger one.
	this.expand().put(key, value);
	return value;
}

public Object put(Object key, boolean value) {
	return this.put(key, new Boolean(value));
}

public Object put(boolean key, Object value) {
	return this.put(new Boolean(key), value);
}

/**
 * Puts the value under key unless the key is already present; returns the
 * given value in either case.
 */
public Object putIfAbsent(Object key, Object value){
	int size = elementsArray.length;
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null) {
			elementsArray[i] = new Association(key, value);
			elementCount++;
			if (elementCount > (size / 2))
				this.expand();
			return value;
		} else if (this.eq(tempNode.key(), key)) {   // Already there.
			return value;
		}
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null) {
			elementsArray[i] = new Association(key, value);
			elementCount++;
			if (elementCount > (size / 2))
				this.expand();
			return value;
		} else if (this.eq(tempNode.key(), key)) {    // Already there.
			return value;
		}
	}
	this.expand().put(key, value);
	return value;
}

public StDictionary rehash(){
	// Rebuilds at the same length, placing each entry again from its current hash value.
	return rehash(elementsArray.length);
}

private StDictionary rehash(int size) {
	// Fills a fresh array and then swaps it in; size must exceed elementCount or the probe loop
	// below finds no empty slot, and elementCount itself is unchanged.
	Association oldElements[] = new Association[size];

	// Put all elements into the new array
	if (elementCount > 0)
		for (int src = 0; src < elementsArray.length; src++) {
			Association tempNode = elementsArray[src];
			if (tempNode != null) {
				int start = hashIndex(tempNode.key(), size);
				if (start > (size - 1))
					start = 0;
				// Linear probing with wraparound, the same order lookups use, so each entry lands
				// in the run that starts at its home slot.
				while (oldElements[start] != null)
					if (++start > (size - 1))
						start = 0;
				oldElements[start] = tempNode;
			}
		}
	elementsArray = oldElements;
	return this;
}

private void rehashTo(int removedNode) {

	// startingNode is the current hole. Each later entry in the run moves into the hole unless its
	// home slot lies cyclically after the hole and at or before the entry's own slot; after a
	// move, the entry's old slot becomes the hole, and the last hole is set to null.
	int current = removedNode, startingNode = removedNode;
	final int currentSize = elementsArray.length;

	// Now rehash the following elements
	if (++current >= currentSize) current = 0;
	Association tempNode = elementsArray[current];
	while (tempNode != null) {
		int hash = hashIndex(tempNode.key());
		if (current < startingNode){
			// The walk has wrapped past the table end, so the range from hole to current is split
			// and both bounds must hold for a move.
			if ((hash <= startingNode) && (hash > current)){
				elementsArray[startingNode] = tempNode;
				startingNode = current;
			}
		} else { // current >= startingNode
			// Example with 8 slots and a hole at 3: an entry in slot 4 with home 3 moves to 3 and
			// the hole becomes 4; an entry in slot 5 with home 5 stays; an empty slot 6 stops the
			// walk and slot 4 is cleared.
			if ((hash <= startingNode) || (hash > current)){
				elementsArray[startingNode] = tempNode;
				startingNode = current;
			}
		}
		if (++current >= currentSize) current = 0;
		tempNode = elementsArray[current];
	}
	elementsArray[startingNode] = null;
}

public boolean remove(Object key){
	// Always throws; entries leave only by key, through removeKey or removeAllKeys.
	throw new RuntimeException("Objects are removed from Dictionaries based on their keys!");
}

public void removeAllKeys(Object keys[]){
	this.primRemoveAllKeys(new ArrayIterator(keys));
}

public void removeAllKeys(List keys){
	this.primRemoveAllKeys(keys.iterator());
}

public Object removeKey(char key) {
	return this.removeKey(new Character(key));
}

public Object removeKey(int key) {
	return this.removeKey(new Integer(key));
}

public Object removeKey(Object key) {
	int size = elementsArray.length;
	int hIndex = hashIndex(key);

	for (int i = hIndex; i < size; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return null;		// Not there.
		if (this.eq(tempNode.key(), key)) {
			// Closes the gap before the count drops; tempNode still refers to the removed
			// association, so its value can be returned.
			this.rehashTo(i);
			elementCount--;
			return tempNode.value();    // Found it.
		}
	}
	for (int i = 0; i < hIndex - 1; i++) {
		Association tempNode = elementsArray[i];
		if (tempNode == null)
			return null;		// Not there.
		if (this.eq(tempNode.key(), key)) {
			this.rehashTo(i);
			elementCount--;
			return tempNode.value();    // Found it.
		}
	}
	return null;                            // Not there.
}

public Object removeKey(boolean key) {
	return this.removeKey(new Boolean(key));
}

public int size() {
	return elementCount;
}

public void toStringForLargeOn(StringBuffer stream) {
/* Write well formatted Dictionary in Smalltalk syntax. */
	int max = this.size() - 1;
	int n = 0;
	Enumeration e = this.associationElements();

	stream.append("{");
	while (e.hasMoreElements()) {
		((Association)e.nextElement()).assocToStringOn(stream);
		if (n++ < 30) stream.append(this.getNewLine());
	}

	stream.append("}");
	stream.append("......etc......");
	stream.append(this.getNewLine());

	while (e.hasMoreElements()) {
		((Association)e.nextElement()).assocToStringOn(stream);
		if (n++ < max) stream.append(this.getNewLine());
	}

	stream.append("}");
}

public void toStringForSmallOn(StringBuffer stream) {
/* Write well formatted Dictionary in Smalltalk syntax. */
	int max = this.size() - 1;
	int n = 0;
	Enumeration e = this.associationElements();

	stream.append("{");
	while (e.hasMoreElements()) {
		((Association)e.nextElement()).assocToStringOn(stream);
		// n counts entries already written, so newlines go only between entries: with 3 entries
		// max is 2 and newlines follow the first two.
		if (n++ < max) stream.append(this.getNewLine());
	}

	stream.append("}");
}

public boolean valueEq(Object v1, Object v2) {
	// Null-safe value equality used by includes; keys are compared with eq instead.
	return v1 == null ? v2 == null : v1.equals(v2);
}

public Vector values() {
	return this.asVector();
}
}
