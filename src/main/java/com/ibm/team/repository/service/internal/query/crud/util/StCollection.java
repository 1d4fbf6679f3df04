/*
 * Supplies the shared behaviour of a collection whose subclasses provide storage through add,
 * remove, includes, isEmpty, size, elements and iterator, while this class derives containment,
 * bulk add and remove, conversions to arrays, lists, sets and vectors, and printing from them.
 * Each instance holds an equality relation and a hash function, and eq compares through the
 * relation. Constructors store any relation or function given and then call initialize, which
 * fills the missing ones with the generic defaults.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

public abstract class StCollection implements Collection {

	private EqualityRelation fEqualityRelation;
	private HashFunction fHashFunction;

	public StCollection() {
		initialize(minimumSize());
	}

	/**
	 * initialize runs last and installs the default relation and function only where none was
	 * passed to this constructor.
	 */
	public StCollection(EqualityRelation aRelation) {
		equalityRelation(aRelation);
		initialize(minimumSize());
	}

	public StCollection(HashFunction aFuntion) {
		hashFunction(aFuntion);
		initialize(minimumSize());
	}

	public StCollection(HashFunction aFuntion, EqualityRelation aRelation) {
		equalityRelation(aRelation);
		hashFunction(aFuntion);
		initialize(minimumSize());
	}

	public abstract boolean add(Object anObject);

	public boolean addAll(Object[] aCollection) {
		return basicAddAll(new ArrayIterator(aCollection));
	}

	public boolean addAll(Collection aCollection) {
		return basicAddAll(aCollection.iterator());
	}

	/**
	 * Returns the first element produced by elements, so which element comes back depends on the
	 * subclass's order; an empty collection throws NoSuchElementException.
	 */
	public Object any() {
		if (isEmpty())
			throw new NoSuchElementException();
		Enumeration e = elements();
		return e.nextElement();
	}

	public Object[] asArray() {
		// asArray and toArray() both size the array to size() and fill it through
		// toArray(Object[]).
		Object[] answer = new Object[size()];
		StCollection.this.toArray(answer);
		return answer;
	}

	public List asList() {
		// asList, asSet and asVector copy in the order elements yields, while toList walks
		// iterator instead.
		List aList = new ArrayList(size());
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			aList.add(e.nextElement());
		}
		return aList;
	}

	public StSet asSet() {
		StSet aSet = new StSet(size());
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			aSet.add(e.nextElement());
		}
		return aSet;
	}

	public Vector asVector() {
		Vector aVector = new Vector(size());
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			aVector.addElement(e.nextElement());
		}
		return aVector;
	}

	/**
	 * Every element is added; the result is false if any add returns false.
	 */
	public boolean basicAddAll(Iterator it) {
		boolean aFlag = true;
		while (it.hasNext()) {
			// add is on the left of && so short-circuiting never skips it once aFlag has turned
			// false.
			aFlag = add(it.next()) && aFlag;
		}
		return aFlag;
	}

	public boolean contains(Object anObject) {
		return includes(anObject);
	}

	public boolean containsAll(Collection aCollection) {
		// Stops at the first element not found through includes; an empty argument gives true.
		Iterator it = aCollection.iterator();
		while (it.hasNext()) {
			if (!contains(it.next())) {
				return false;
			}
		}
		return true;
	}

	public EqualityRelation defaultEqualityRelation() {
		return new GenericEqualityRelation();
	}

	public HashFunction defaultHashFunction() {
		return new GenericHashFunction();
	}

	public abstract Enumeration elements();

	public boolean eq(Object anObject1, Object anObject2) {
		return equalityRelation().equals(anObject1, anObject2);
	}

	public EqualityRelation equalityRelation() {
		return fEqualityRelation;
	}

	public void equalityRelation(EqualityRelation aRelation) {
		fEqualityRelation = aRelation;
	}

	/**
	 * first is the same element any returns, with the same exception on empty.
	 */
	public Object first() {
		return any();
	}

	/**
	 * Answer the newline character sequence that is preferred for this host
	 * system.
	 */

	public String getNewLine() {
		return System.getProperties().getProperty("line.separator");
	}

	public HashFunction hashFunction() {
		return fHashFunction;
	}

	public void hashFunction(HashFunction aFunction) {
		fHashFunction = aFunction;
	}

	public abstract boolean includes(Object anObject);

	public void initialize(int anInt) {
		if (hashFunction() == null)
			StCollection.this.hashFunction(defaultHashFunction());
		if (equalityRelation() == null)
			StCollection.this.equalityRelation(defaultEqualityRelation());
	}

	public abstract boolean isEmpty();

	public static int minimumSize() {
		return 11;
	}

	public abstract boolean remove(Object anObject);

	/**
	 * As in basicAddAll, every element is removed; the result is false if any remove fails.
	 */
	public boolean removeAll(Collection aCollection) {
		Iterator i = aCollection.iterator();
		boolean flag = true;
		while (i.hasNext()) {
			// remove is evaluated first for the same reason as in basicAddAll.
			flag = remove(i.next()) && flag;
		}
		return flag;
	}

	public boolean retainAll(Collection aCollection) {
		return true;
	}

	public abstract int size();

	public Object[] toArray() {
		Object[] answer = new Object[size()];
		StCollection.this.toArray(answer);
		return answer;
	}

	/**
	 * Fills the first size() slots; a shorter array is replaced by a new one of the same type,
	 * size() long.
	 */
	public Object[] toArray(Object[] anArray) {
		if (anArray.length < size())
			anArray = (Object[]) java.lang.reflect.Array.newInstance(anArray.getClass().getComponentType(), size());
		int i;
		Iterator it = iterator();
		for (i = 0; i < size(); i++) {
			anArray[i] = it.next();
		}
		return anArray;
	}

	public List toList() {
		List aList = new ArrayList();
		Iterator it = iterator();
		while (it.hasNext()) {
			aList.add(it.next());
		}
		return aList;
	}

	public synchronized String toString() {
		StringBuffer aBuffer = new StringBuffer();
		aBuffer.append(ClassShortName.name(this));
		// Up to 100 elements use the small format: size 100 gives 99, below 100, while size 101
		// goes to the large format; an empty collection prints the class name followed by {}.
		if ((size() - 1) < 100)
			toStringForSmallOn(aBuffer);
		else
			toStringForLargeOn(aBuffer);
		return aBuffer.toString();
	}

	public void toStringForLargeOn(StringBuffer buf) {
		// Prints the elements with commas between them, adds an etc marker, then asks the iterator
		// to skip size() minus 29 positions before printing what remains with line separators.
		IteratorWithIndex e = new IteratorWithIndex(iterator(), size());

		buf.append("{");
		while (e.hasNext()) {
			buf.append(e.next());
			if (!e.isLast())
				buf.append(",");
		}
		buf.append("......etc......");
		e.skip(size() - 29);
		while (e.hasNext()) {
			buf.append(e.next());
			if (!e.isLast())
				buf.append(getNewLine());
		}
		buf.append("}");
	}

	public void toStringForSmallOn(StringBuffer buf) {
		// Elements are printed between braces, with the host line separator from getNewLine
		// between them.
		IteratorWithIndex e = new IteratorWithIndex(iterator(), size());
		buf.append("{");
		while (e.hasNext()) {
			buf.append(e.next());
			if (!e.isLast())
				buf.append(getNewLine());
		}
		buf.append("}");
	}
}
