/*
 * Collection that stores each element in a hash map under the name its NameFunction computes, so
 * the name, not the element's equality, decides membership, lookup and removal. Adding an element
 * whose name is already present replaces the earlier element. The map and the name function are
 * both created lazily; clear simply drops the map. Conversions such as toHashMap, names and
 * toString recompute names from the stored values rather than reading the keys.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HashedNamedCollection implements Collection {
	
	/**
	 * Optional label used by toString; name() returns "" while it is null.
	 */
	private String nameString;
	/**
	 * Name-to-element map; null until collection() first creates it and again after clear.
	 */
	private VapHashMap collectionValue;
	/**
	 * Falls back to a GenericNameFunction on first use of nameFunction().
	 */
	private NameFunction nameFunctionObj;
	

public HashedNamedCollection() {
	super();
}
public HashedNamedCollection(NameFunction aFunction) {
	super();
	nameFunction(aFunction);
}
public HashedNamedCollection(String aName) {
	super();
	name(aName);
}
public HashedNamedCollection(String aName, NameFunction aFunction) {
	super();
	name(aName);
	nameFunction(aFunction);
}
@Override
public boolean add(Object anObj) {
	// put overwrites any element with the same name, and true is returned even when an element was
	// replaced.
	collection().put(nameFor(anObj),anObj);
	return true;
}
public boolean addAll(Object[] anArray) {
	return basicAddAll(new ArrayIterator(anArray));
}
@Override
public boolean addAll(Collection aCollection) {
	return basicAddAll(aCollection.iterator());
}
/**
 * Presence is judged by name, so a different object with the same name blocks the add and false is
 * returned.
 */
public boolean addIfAbsent(Object anObj) {
	if(!includes(anObj)) {
		return add(anObj);
	}
	return false;
}
public Object any() {
	return first();
}
public boolean basicAddAll(Iterator it) {
	boolean aFlag = true;
	while(it.hasNext()) {
		// The && short-circuits: once any add returns false, the remaining elements are still
		// taken from the iterator but are no longer added.
		aFlag = aFlag && add(it.next());
	}
	return aFlag;
}
@Override
public void clear() {
	// The next call through collection() creates a fresh empty map.
	collectionValue = null;
}
public HashMap collection() {
	if(collectionValue == null) {
		collectionValue = new VapHashMap();
	}
	return collectionValue;
}
@Override
public boolean contains(Object anObj) {
	return includes(anObj);
}
@Override
public boolean containsAll(Collection aCollection) {
	Iterator it = aCollection.iterator();
	while(it.hasNext()) {
		if(!contains(it.next())) {
			return false;
		}
	}
	return true;
}
public NameFunction defaultNameFunction() {
	return new GenericNameFunction();
}
/**
 * Throws RuntimeException on an empty collection; otherwise returns whichever value the map's
 * iterator yields first.
 */
public Object first() {
	if(collection().size() == 0) {
		throw new RuntimeException("index out of bounds");
	}
	Iterator it = iterator();

	return it.next();
}
public Object get(String aName) {
	return named(aName);
}
public ObjectCollectionWrapper getWrapper() {
	return new ObjectCollectionWrapper();
}
public boolean hasName() {
	if(nameString != null) {
		return true;
	}
	return false;
}
public boolean hasNameFunction() {
	if(nameFunctionObj != null) {
		return true;
	}
	return false;
}
/**
 * Null gives false; otherwise the object's computed name is looked up, so any stored element with
 * an equal name counts as included.
 */
public boolean includes(Object anObj) {
	if(anObj == null) {
		return false;
	}
	return includesName(nameFor(anObj));
}
/**
 * Overload resolution is static: an argument typed as String reaches includesName(String) and is
 * used directly as a key, while any other static type is first passed through nameFor.
 */
public boolean includesName(Object anObj) {
	if(anObj == null) {
		return false;
	}
	return includesName(nameFor(anObj));
}
public boolean includesName(String aName) {
	// A name that maps to a null value reads as absent.
	if(named(aName) != null) {
		return true;
	}
	return false;
}
/**
 * Unlike includes, compares by reference across all stored values.
 */
public boolean includesObject(Object anObj) {
	Iterator it = iterator();
	while(it.hasNext()) {
		if(it.next() == anObj) {
			return true;
		}
	}
	return false;
}
@Override
public boolean isEmpty() {
	return collection().isEmpty();
}
@Override
public Iterator iterator() {
	return collection().values().iterator();
}
public String name() {
	if(nameString == null) {
		return "";
	}
	return nameString;
}
public void name(String aName) {
	nameString = aName;
}
public Object named(String aName) {
	return collection().get(aName);
}
public String nameFor( Object anObject) {
	return nameFunction().nameof(anObject);
}
public NameFunction nameFunction() {
	if(nameFunctionObj == null) {
		nameFunctionObj = defaultNameFunction();
	}
	return nameFunctionObj;
}
public void nameFunction(NameFunction anObj) {
	nameFunctionObj = anObj;
}
public Iterator nameIterator() {
	return collection().keySet().iterator();
}
/**
 * Names are recomputed with the current name function, so they match the map keys only if that
 * function has not changed since the elements were added.
 */
public List names() {
	List aList = new ArrayList();
	Iterator it = iterator();
	while(it.hasNext()) {
		aList.add(nameFor(it.next()));
	}
	return aList;
}
/**
 * Returns a new list of the elements for which the predicate is false; the collection itself is
 * unchanged.
 */
public List reject(InclusionFunction aFunction) {
	List aList = new ArrayList();
	Iterator it = iterator();
	while(it.hasNext()) {
		Object each = it.next();
		if(!aFunction.value(each)) {
			aList.add(each);	
		}
	}
	return aList;
}
@Override
public boolean remove(Object anObject) {
	// Removes by computed name and reports true whether or not anything was removed.
	return removeNamed(nameFor(anObject));
}
@Override
public boolean removeAll(Collection aCollection) {
	Iterator it = aCollection.iterator();
	boolean aFlag = true;
	while(it.hasNext()) {
		// The && short-circuits, so after any remove returns false the remaining elements are not
		// removed.
		aFlag = aFlag && remove(it.next());
	}
	return aFlag;
}
/**
 * As with includesName, the static argument type decides between this overload, which computes a
 * name, and the String overload, which uses the argument as the key.
 */
public boolean removeNamed(Object anObject) {
	collection().remove(nameFor(anObject));
	return true;
}
public boolean removeNamed(String aName) {
	collection().remove(aName);
	return true;
}
@Override
public boolean retainAll(Collection aCollection) {
	// iterate over a copy so that removing elements is safe
	Iterator it = toList().iterator();
	boolean aFlag = true;
	while(it.hasNext()) {
		Object each = it.next();
		// Uses the argument collection's own contains, so its equality decides what is kept.
		if(!aCollection.contains(each)) {
			aFlag = aFlag && remove(each);
		}
	}
	return aFlag;
}
@Override
public int size() {
	return collection().size();
}
@Override
public Object[] toArray() {
	return collection().values().toArray();
}
@Override
public Object[] toArray(Object[] anArray) {
	return collection().values().toArray(anArray);
}
/**
 * Builds a new HashMap with names recomputed, independent of the internal map.
 */
public Map toHashMap() {
	Iterator it = iterator();
	Map aMap = new HashMap();
	while(it.hasNext()) {
		Object each = it.next();
		aMap.put(nameFor(each),each);
	}
	return aMap;
}
public List toList() {
	Iterator it = iterator();
	List aList = new ArrayList();
	while(it.hasNext()) {
		aList.add(it.next());
	}
	return aList;
}
public StDictionary toStDictionary() {
	Iterator it = iterator();
	StDictionary aDictionary = new StDictionary();
	while(it.hasNext()) {
		Object each = it.next();
		aDictionary.put(nameFor(each),each);
	}
	return aDictionary;
}
@Override
public String toString() {
	Iterator it = iterator();
	StringBuffer aBuffer = new StringBuffer();
	// The label is the collection's name when set, otherwise ClassName.name(this); the output
	// looks like "label[n1, n2]".
	if(hasName()) {
		aBuffer.append(name());
	} else {
		aBuffer.append(ClassName.name(this));
	}
	aBuffer.append("[");
	while(it.hasNext()) {
		aBuffer.append(nameFor(it.next()));
		if(it.hasNext()) {
			aBuffer.append(", ");
		}
	}
	aBuffer.append("]");
	return aBuffer.toString();
}
public StSet toStSet() {
	Iterator it = iterator();
	StSet aSet = new StSet();
	while(it.hasNext()) {
		aSet.add(it.next());
	}
	return aSet;
}
}
