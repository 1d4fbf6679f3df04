/*
 * Keeps a list of elements keyed by a name that a NameFunction computes for each element. Add,
 * contains and remove all compare names rather than using equals, so two elements with the same
 * name cannot both be added through add. The backing ArrayList, the name function and the order
 * relation are all created lazily on first use. Bulk queries go through a ListWrapper around the
 * backing list. sort passes that list to ListSorter with the order relation, and the to* methods
 * copy the elements into other containers.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NamedCollection implements Collection {

	private String nameString;
	/**
	 * Stays null until collection() first runs, and again after clear().
	 */
	private List collectionValue;
	/**
	 * When null, nameFunction() replaces it with a GenericNameFunction on next use;
	 * orderRelationObj is handled the same way through orderRelation().
	 */
	private NameFunction nameFunctionObj;
	private OrderRelation orderRelationObj;

	public NamedCollection() {
		this.nameString = null;
		this.collectionValue = null;
		this.nameFunctionObj = null;
		this.orderRelationObj = null;
	}

	public NamedCollection(NameFunction aFunction) {
		this();
		nameFunction(aFunction);
	}

	public NamedCollection(NameFunction aFunction, OrderRelation aRelation) {
		this();
		nameFunction(aFunction);
		orderRelation(aRelation);
	}

	public NamedCollection(OrderRelation aRelation) {
		this();
		orderRelation(aRelation);
	}

	public NamedCollection(String aName) {
		this();
		name(aName);
	}

	public NamedCollection(String aName, NameFunction aFunction) {
		this();
		name(aName);
		nameFunction(aFunction);
	}

	public boolean add(Object anObj) {
		// If an element with the same name exists, it is overwritten in place and keeps its
		// position. Otherwise the object is appended, so the result is true in both cases.
		int i = this.indexOf(anObj);
		if (i == -1) {
			return this.collection().add(anObj);
		} else {
			this.collection().set(i, anObj);
			return true;
		}
	}

	public boolean addAll(Object[] anArray) {
		return basicAddAll(new ArrayIterator(anArray));
	}

	public boolean addAll(Collection aCollection) {
		return basicAddAll(aCollection.iterator());
	}

	public boolean addIfAbsent(Object anObj) {
		// Unlike add, an existing element with the same name is kept and false is returned. Null
		// never counts as included, so a null is always appended.
		if (!(includes(anObj))) {
			this.collection().add(anObj);
			return true;
		}
		return false;
	}

	public Object any() {
		return this.first();
	}

	public void apply(VoidFunction aFunction) {
		getWrapper().apply(aFunction);
	}

	public void applyWith(NamedCollection aCollection, TwoValuedFunction aFunction) {
		getWrapper().applyWith(aCollection.collection(), aFunction);
	}

	public void applyWith(List aList, TwoValuedFunction aFunction) {
		getWrapper().applyWith(aList, aFunction);
	}

	public void applyWithIndex(TwoValuedIntFunction aFunction) {
		getWrapper().applyWithIndex(aFunction);
	}

	public boolean basicAddAll(Iterator it) {
		boolean aFlag = true;

		while (it.hasNext()) {
			// Once aFlag is false, && skips the remaining add calls.
			aFlag = aFlag && this.add(it.next());
		}

		return aFlag;
	}

	public void clear() {
		// A list obtained earlier from collection() keeps its old elements; the next call to
		// collection() creates a new empty list.
		this.collectionValue = null;
	}

	public List collect(Function aFunction) {
		return getWrapper().collect(aFunction);
	}

	public List collection() {
		if (this.collectionValue == null) {
			this.collectionValue = new ArrayList();
		}
		return this.collectionValue;
	}

	public boolean conform(BooleanFunction aFunction) {
		return getWrapper().conform(aFunction);
	}

	public boolean contains(Object anObj) {
		// Membership is decided by name: an object that is not equal to any element but shares a
		// name with one counts as contained.
		return this.includes(anObj);
	}

	public boolean containsAll(Collection aCollection) {
		Iterator it = aCollection.iterator();

		while (it.hasNext()) {
			if (!(this.contains(it.next()))) {
				return false;
			}
		}
		return true;
	}

	public NameFunction defaultNameFunction() {
		return new GenericNameFunction();
	}

	public OrderRelation defaultOrderRelation() {
		return new NamedCollectionOrderRelation();
	}

	public Object detect(BooleanFunction aFunction) {
		return getWrapper().detect(aFunction);
	}

	public Object first() {
		if (this.collection().size() == 0) {
			// An empty collection raises a plain RuntimeException; any() inherits this because it
			// calls first().
			throw new RuntimeException("index out of bounds");
		}

		return this.collection().get(0);
	}

	public ListWrapper getWrapper() {
		// Builds a new ListWrapper around the current backing list on every call.
		return new ListWrapper(this.collection());
	}

	public boolean hasName() {
		if (this.nameString != null) {
			return true;
		}
		return false;
	}

	public boolean hasNameFunction() {
		if (this.nameFunctionObj != null) {
			return true;
		}
		return false;
	}

	public boolean includes(Object anObj) {
		if (anObj == null) {
			return false;
		}

		return this.includesName(this.nameFor(anObj));
	}

	public boolean includesName(Object anObj) {
		if (anObj == null) {
			return false;
		}
		return this.includesName(this.nameFor(anObj));
	}

	public boolean includesName(String aName) {
		if (this.named(aName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Compares with == against each element, unlike includes, which matches by name.
	 */
	public boolean includesObject(Object anObj) {

		Iterator it = this.iterator();

		while (it.hasNext()) {
			if (it.next() == anObj) {
				return true;
			}
		}
		return false;
	}

	public int indexOf(Object anObj) {
		return this.indexOfName(this.nameFor(anObj));
	}

	/**
	 * Scans in order and returns the first element whose name equals aName, or -1 when none
	 * matches.
	 */
	private int indexOfName(String aName) {
		for (int i = 0; i < this.size(); i++) {
			if (aName.equals(this.nameFor(this.collection().get(i)))) {
				return i;
			}
		}
		return -1;
	}

	public boolean isEmpty() {
		return this.collection().isEmpty();
	}

	public Iterator iterator() {
		return this.collection().iterator();
	}

	public Object last() {
		int i = this.collection().size();

		if (i == 0) {
			throw new RuntimeException("index out of bounds");
		}

		return this.collection().get(i - 1);
	}

	public String name() {
		if (this.nameString == null) {
			// An unset name reads as the empty string; use hasName() to tell it apart from a name
			// that was set.
			return "";
		}
		return this.nameString;
	}

	public void name(String aName) {
		this.nameString = aName;
	}

	public Object named(String aName) {
		for (int i = 0; i < this.size(); i++) {
			Object each = this.collection().get(i);
			if (aName.equals(this.nameFor(each))) {
				return each;
			}
		}
		return null;
	}

	public String nameFor(Object anObject) {
		return this.nameFunction().nameof(anObject);
	}

	public NameFunction nameFunction() {
		if (this.nameFunctionObj == null) {
			this.nameFunctionObj = this.defaultNameFunction();
		}
		return this.nameFunctionObj;
	}

	public void nameFunction(NameFunction anObj) {
		this.nameFunctionObj = anObj;
	}

	public Iterator nameIterator() {
		return this.collection().iterator();
	}

	public List names() {
		final List aList = new ArrayList();
		for (Iterator it = this.iterator(); it.hasNext();) {
			aList.add(this.nameFor(it.next()));
		}

		return aList;
	}

	public OrderRelation orderRelation() {
		if (this.orderRelationObj == null) {
			this.orderRelationObj = this.defaultOrderRelation();
		}
		return this.orderRelationObj;
	}

	public void orderRelation(OrderRelation aRel) {
		this.orderRelationObj = aRel;
	}

	/**
	 * Keeps the elements for which the function returns false, in collection order.
	 */
	public List reject(InclusionFunction aFunction) {
		final List aList = new ArrayList();

		for (Iterator it = this.iterator(); it.hasNext();) {
			Object each = it.next();
			if (!(aFunction.value(each))) {
				aList.add(each);
			}
		}
		return aList;
	}

	public boolean remove(Object anObject) {
		return this.removeNamed(this.nameFor(anObject));
	}

	public boolean removeAll(Collection aCollection) {
		Iterator it = aCollection.iterator();
		boolean aFlag = true;

		while (it.hasNext()) {
			// remove is evaluated before &&, so every element is attempted; the result is true
			// only if all of them were found by name.
			aFlag = this.remove(it.next()) && aFlag;
		}

		return aFlag;
	}

	public boolean removeNamed(Object anObject) {
		int i = this.indexOf(anObject);
		if (i == -1) {
			return false;
		}
		this.collection().remove(i);
		return true;
	}

	public boolean removeNamed(String aName) {
		int i = this.indexOfName(aName);
		if (i == -1) {
			return false;
		}
		this.collection().remove(i);
		return true;
	}

	public boolean retainAll(Collection aCollection) {
		// iterate over a copy so elements can be removed while looping
		Iterator it = this.toList().iterator();
		boolean aFlag = true;

		while (it.hasNext()) {
			Object each = it.next();
			// Whether to keep an element is decided by aCollection's own contains, but the element
			// is removed by name.
			if (!(aCollection.contains(each))) {
				aFlag = aFlag && this.remove(each);
			}
		}
		return aFlag;
	}

	public List select(BooleanFunction aFunction) {
		return getWrapper().select(aFunction);
	}

	public int size() {
		return this.collection().size();
	}

	public void sort() {
		final ListSorter aSorter = new ListSorter(this.orderRelation());
		// Orders by orderRelation(), which defaults to a NamedCollectionOrderRelation.
		aSorter.heapSort(this.collection());
	}

	public Object[] toArray() {
		return getWrapper().toArray();
	}

	public Object[] toArray(Object[] anArray) {
		return getWrapper().toArray(anArray);
	}

	public Map toHashMap() {

		Iterator it = this.iterator();
		Map aMap = new HashMap();

		while (it.hasNext()) {
			Object each = it.next();
			// Entries are keyed by element name; a later element whose name is equal overwrites an
			// earlier entry.
			aMap.put(this.nameFor(each), each);
		}

		return aMap;
	}

	public List toList() {
		Iterator it = this.iterator();
		List aList = new ArrayList();

		while (it.hasNext()) {
			aList.add(it.next());
		}

		return aList;
	}

	public StDictionary toStDictionary() {
		Iterator it = this.iterator();
		StDictionary aDictionary = new StDictionary();

		while (it.hasNext()) {
			Object each = it.next();
			aDictionary.put(this.nameFor(each), each);
		}

		return aDictionary;
	}

	public String toString() {
		StringBuffer aBuffer = new StringBuffer();

		if (this.hasName()) {
			aBuffer.append(this.name());
		} else {
			aBuffer.append(ClassName.name(this));
		}

		// For a collection named "cols" holding elements named x and y, this produces "cols[x,
		// y]".
		detailOn(aBuffer);

		return aBuffer.toString();
	}

	public void detailOn(StringBuffer aBuffer) {
		Iterator it = this.collection().iterator();

		aBuffer.append("[");

		while (it.hasNext()) {

			aBuffer.append(this.nameFor(it.next()));

			if (it.hasNext()) {
				aBuffer.append(", ");
			}
		}
		aBuffer.append("]");
	}

	public StSet toStSet() {

		Iterator it = this.iterator();
		StSet aSet = new StSet();
		while (it.hasNext()) {
			aSet.add(it.next());
		}

		return aSet;

	}

}
