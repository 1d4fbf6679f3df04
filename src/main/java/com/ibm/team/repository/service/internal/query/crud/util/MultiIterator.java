/*
 * Walks several equal-length sequences in lockstep, so each next() returns a new Object[] holding
 * one element from every source in a fixed slot order. For example, lists [a, b] and [1, 2] yield
 * [a, 1] and then [b, 2]. Arrays are wrapped in ArrayIterator and lists are read through their own
 * iterators. When the sources are arrays or lists, their lengths are compared up front and a
 * mismatch throws a RuntimeException. Sources passed as Iterators cannot be measured, so they are
 * not compared.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MultiIterator implements Iterator {

	/**
	 * Holds one source iterator per result slot, in slot order; its length fixes the size of every
	 * array that next() returns.
	 */
	private Iterator[] array;

	public MultiIterator(Object[] anArray1, Object[] anArray2) {
		super();
		initialize(anArray1, anArray2);
	}

	public MultiIterator(Object[] anArray1, Object[] anArray2, Object[] anArray3) {
		super();
		initialize(anArray1, anArray2, anArray3);
	}

	public MultiIterator(Object[] anArray, List aList) {
		super();
		initialize(anArray, aList);
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later writes to its slots change
	 * which iterators are read.
	 */
	public MultiIterator(Iterator[] anArray) {
		super();
		array = anArray;
	}

	public MultiIterator(Iterator e1, Iterator e2) {
		super();
		initialize(e1, e2);
	}

	public MultiIterator(Iterator e1, Iterator e2, Iterator e3) {
		super();
		initialize(e1, e2, e3);
	}

	public MultiIterator(List aList) {
		super();
		initialize(aList.iterator());
	}

	public MultiIterator(List aList, Object[] anArray) {
		super();
		initialize(aList, anArray);
	}

	public MultiIterator(List aList1, List aList2) {
		super();
		initialize(aList1, aList2);
	}

	public MultiIterator(List aList1, List aList2, List aList3) {
		super();
		initialize(aList1, aList2, aList3);
	}

	public boolean hasNext() {
		// Only the first source is consulted, so with unequal iterator sources this can return
		// true while a later source is already exhausted.
		return this.array[0].hasNext();
	}

	/**
	 * Each initialize overload replaces the whole set of sources, so calling one again restarts
	 * iteration over the new inputs.
	 */
	public void initialize(Object[] anArray1, Object[] anArray2) {
		if (anArray1.length != anArray2.length) {
			throw new RuntimeException("collections not the same length");
		}
		initialize(new ArrayIterator(anArray1), new ArrayIterator(anArray2));
	}

	public void initialize(Object[] anArray1, Object[] anArray2,
			Object[] anArray3) {
		if (anArray1.length != anArray2.length
				|| anArray1.length != anArray3.length) {
			throw new RuntimeException("collections not the same length");
		}
		initialize(new ArrayIterator(anArray1), new ArrayIterator(anArray2),
				new ArrayIterator(anArray3));
	}

	public void initialize(Object[] anArray, List aList) {
		if (anArray.length != aList.size()) {
			throw new RuntimeException("collections not the same length");
		}
		initialize(new ArrayIterator(anArray), aList.iterator());
	}

	public void initialize(Iterator e1) {
		this.array = new Iterator[1];
		this.array[0] = e1;
	}

	public void initialize(Iterator e1, Iterator e2) {
		this.array = new Iterator[2];
		this.array[0] = e1;
		this.array[1] = e2;
	}

	public void initialize(Iterator e1, Iterator e2, Iterator e3) {
		this.array = new Iterator[3];
		this.array[0] = e1;
		this.array[1] = e2;
		this.array[2] = e3;
	}

	public void initialize(List aList, Object[] anArray) {
		if (anArray.length != aList.size()) {
			throw new RuntimeException("collections not the same length");
		}
		// The array is placed first here as well, so slot 0 of each result comes from anArray even
		// though the list is the first argument.
		initialize(new ArrayIterator(anArray), aList.iterator());
	}

	public void initialize(List aList1, List aList2) {
		if (aList1.size() != aList2.size()) {
			throw new RuntimeException("collections not the same length");
		}
		initialize(aList1.iterator(), aList2.iterator());
	}

	public void initialize(List aList1, List aList2, List aList3) {
		if (aList1.size() != aList2.size() || aList1.size() != aList3.size()) {
			throw new RuntimeException("collections not the same length");
		}
		initialize(aList1.iterator(), aList2.iterator(), aList3.iterator());
	}

	public Object next() {
		Object[] anArray = new Object[this.array.length];
		// Sources advance in slot order; when a later source runs out, the earlier ones have
		// already been advanced by this call before NoSuchElementException is thrown.
		for (int i = 0; i < this.array.length; i++) {
			if (!this.array[i].hasNext()) {
				throw new NoSuchElementException("MultiIterator");
			}
			anArray[i] = this.array[i].next();
		}
		return anArray;
	}

	/**
	 * Removal is not supported.
	 */
	public void remove() {
		throw new UnsupportedOperationException("MultiIterator");
	}
}
