package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Keeps an ArrayList for order and a HashSet for fast membership checks; mutators must update both
 * so they hold the same elements.
 */
public class OrderedSet implements List {

	private List orderedCollection;
	private Set hashCollection;

	public OrderedSet() {
		super();
		this.orderedCollection = new ArrayList();
		this.hashCollection = new HashSet();
	}

	public OrderedSet(int initialSize) {
		super();
		this.orderedCollection = new ArrayList(initialSize);
		this.hashCollection = new HashSet(initialSize);
	}

	/**
	 * Inserts the specified element at the specified position in this list (optional operation). Shifts the element currently at that position (if any) and any subsequent elements to the right (adds one to their
	 * indices). If this set already contains the specified element, the call leaves the set unchanged.
	 * 
	 * @param i
	 *            The value that will be the index of the new element.
	 * @param anObject
	 *            The object to be added.
	 */
	public void add(int i, Object anObject) {
		// A duplicate is ignored silently, so the list size does not grow.
		if (this.contains(anObject)) {
			return;
		}

		this.getOrdered().add(i, anObject);
		this.getHashed().add(anObject);
	}

	/**
	 * Adds the specified element to this set if it is not already present (optional operation). Returns true if this set did not already contain the specified element.
	 * 
	 * @param anObject
	 *            The object to be added.
	 */
	public boolean add(Object anObject) {
		if (this.contains(anObject)) {
			return false;
		}

		this.getOrdered().add(anObject);
		this.getHashed().add(anObject);
		return true;
	}

	/**
	 * Adds all of the elements in the specified collection to this set if they're not already present (optional operation). Returns true if this set did not already contain any of the elements.
	 * 
	 * @param i
	 *            The value that will be the index of the first new element.
	 * @param aList
	 *            The collection of objects to add.
	 */
	public boolean addAll(int i, Collection aList) {

		boolean aFlag = true;
		// j moves forward only for inserted elements, so new elements stay contiguous starting at
		// i.
		int j = i;

		for (Iterator it = aList.iterator(); it.hasNext();) {
			Object each = it.next();
			if (!this.contains(each)) {
				this.add(j++, each);
			} else {
				aFlag = false;
			}
		}

		return aFlag;
	}

	/**
	 * Adds all of the elements in the specified collection to this set if they're not already present (optional operation). Returns true if this set did not already contain any of the elements.
	 * 
	 * @param aList
	 *            The collection of objects to add.
	 */
	public boolean addAll(Collection aList) {

		boolean aFlag = true;

		for (Iterator it = aList.iterator(); it.hasNext();) {
			// add is evaluated first so that every element is tried even after a duplicate has
			// been seen.
			aFlag = this.add(it.next()) && aFlag;
		}

		return aFlag;
	}

	/**
	 * Removes all objects from the collection(s).
	 */
	public void clear() {
		this.getOrdered().clear();
		this.getHashed().clear();
	}

	/**
	 * Returns true if this set already contains the specified element.
	 * 
	 * @param anObject
	 *            The object to search for.
	 */
	public boolean contains(Object anObject) {
		return this.getHashed().contains(anObject);
	}

	/**
	 * Returns true if this set contains all of the elements in the specified collection.
	 * 
	 * @param aCollection
	 *            The collection of objects to search for.
	 */
	public boolean containsAll(Collection aCollection) {
		return this.getHashed().containsAll(aCollection);
	}

	public Object first() {
		// Unlike last, an empty set throws here instead of returning null.
		return this.getOrdered().get(0);
	}

	/**
	 * Returns the element at the specified position in this list.
	 * 
	 * @param index
	 *            The value returned is the element at this index.
	 */
	public Object get(int index) {
		return this.getOrdered().get(index);
	}

	private java.util.Set getHashed() {
		return hashCollection;
	}

	private List getOrdered() {
		return orderedCollection;
	}

	/**
	 * Returns the index in this list of the first occurrence of the specified element, or -1 if the List does not contain this element.
	 * 
	 * @param anObject
	 *            The value searched for.
	 */
	public int indexOf(Object anObject) {
		return this.getOrdered().indexOf(anObject);
	}

	/**
	 * Returns true if this set contains no elements.
	 */
	public boolean isEmpty() {
		return this.getOrdered().isEmpty();
	}

	/**
	 * Returns an iterator over the elements in this set, in insertion order.
	 */
	public Iterator iterator() {
		final Iterator ordered = this.getOrdered().iterator();
		return new Iterator() {
			private Object current;

			public boolean hasNext() {
				return ordered.hasNext();
			}

			public Object next() {
				return current = ordered.next();
			}

			public void remove() {
				ordered.remove();
				getHashed().remove(current);
			}
		};
	}

	public Object last() {
		if (this.size() == 0) {
			return null;
		}
		return this.getOrdered().get(this.size() - 1);
	}

	/**
	 * Returns the index in this list of the last occurrence of the specified element, or -1 if the List does not contain this element.
	 * 
	 * @param anObject
	 *            The value searched for.
	 */
	public int lastIndexOf(Object anObject) {
		return this.getOrdered().lastIndexOf(anObject);
	}

	/**
	 * Returns a list iterator over the underlying ordered list; changes made through it are not reflected in the set.
	 */
	public ListIterator listIterator() {
		return this.getOrdered().listIterator();
	}

	/**
	 * Returns a list iterator over the underlying ordered list, starting at the given position; changes made through it are not reflected in the set.
	 */
	public ListIterator listIterator(int i) {
		return this.getOrdered().listIterator(i);
	}

	/**
	 * Removes the element at the specified position from this list (and all Collections).
	 * 
	 * @param index
	 *            The position of the object to remove.
	 */
	public Object remove(int index) {
		// The element is read before removing so the same object can also be dropped from the hash
		// set.
		Object anObject = this.getOrdered().get(index);

		this.getOrdered().remove(index);
		this.getHashed().remove(anObject);

		return anObject;
	}

	/**
	 * Removes the specified element from this set (all Collections).
	 * 
	 * @param anObject
	 *            The object to remove.
	 */
	public boolean remove(Object anObject) {
		if (this.contains(anObject)) {

			this.getOrdered().remove(anObject);
			this.getHashed().remove(anObject);

			return true;
		}
		return false;
	}

	/**
	 * Removes from this set all of its elements that are contained in the specified collection (optional operation).
	 * 
	 * @param aCollection
	 *            The collection of objects to remove.
	 */
	public boolean removeAll(Collection aCollection) {
		boolean aFlag = true;

		// The && short-circuits: if the list changes nothing, the hash set is not touched. Both
		// hold the same elements, so the result is the same.
		aFlag = aFlag && this.getOrdered().removeAll(aCollection);
		aFlag = aFlag && this.getHashed().removeAll(aCollection);

		return aFlag;
	}

	/**
	 * Retains only the elements in this set that are contained in the specified collection (optional operation). In other words, removes from this set all of its elements that are not contained in the specified collection.
	 * 
	 * @param aList
	 *            The collection of objects to retain.
	 */
	public boolean retainAll(Collection aList) {
		boolean aFlag = true;

		// The hash set is processed first; if it reports no change, the list is skipped.
		aFlag = aFlag && this.getHashed().retainAll(aList);
		aFlag = aFlag && this.getOrdered().retainAll(aList);

		return aFlag;
	}

	/**
	 * Replaces the element at the specified position in this list with the specified element (optional operation).
	 * 
	 * @param index
	 *            The position of the object to set.
	 * @param anObject
	 *            The object to set at that position.
	 */
	public Object set(int index, Object anObject) {
		// As in add, an element that is already present leaves the set unchanged.
		if (this.contains(anObject)) {
			return anObject;
		}
		Object old = get(index);
		this.getHashed().remove(old);

		this.getOrdered().set(index, anObject);
		this.getHashed().add(anObject);

		// Returns the new element, not the previous one as List.set does.
		return anObject;
	}

	/**
	 * Replaces the element in this list with the specified element (optional operation).
	 * 
	 * @param anObject
	 *            The object to set.
	 * @param index
	 *            The position in the list of the object to set.
	 */
	public Object set(Object anObject, int index) {
		// Does nothing when anObject is already present.
		if (!(this.getHashed().contains(anObject))) {
			this.getHashed().remove(this.getOrdered().set(index, anObject));
			this.getHashed().add(anObject);
		}

		return anObject;
	}

	/**
	 * Returns the number of elements in this set .
	 */
	public int size() {
		return this.getOrdered().size();
	}

	/**
	 * Returns a view of the underlying ordered list between the given positions.
	 */
	public List subList(int i, int j) {
		return this.getOrdered().subList(i, j);
	}

	/**
	 * Returns an array containing all of the elements in this collection (in proper sequence).
	 */
	public Object[] toArray() {
		return this.getOrdered().toArray();
	}

	/**
	 * Returns an array containing all of the elements in this collection (in proper sequence).
	 * 
	 * @param anArray
	 *            The array into which the elements of this collection are to be stored
	 */
	public Object[] toArray(Object[] anArray) {
		return this.getOrdered().toArray(anArray);
	}

	/**
	 * Returns a shallow copy of the ordered elements as a list.
	 */
	public List toList() {
		// The cast holds because both constructors build an ArrayList.
		return (List) ((ArrayList) this.getOrdered()).clone();
	}

	/**
	 * Returns a string representation of this collection. It is represented by the string representation of the ordered collection( a list).
	 */
	public String toString() {
		return this.getOrdered().toString();
	}
}
