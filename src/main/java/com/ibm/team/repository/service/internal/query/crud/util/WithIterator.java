package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

/*
Iterates two lists in parallel, elementwise.
The two iteration sequences are joined by a TwoValuedFunction.
 */
public class WithIterator implements Iterator {
	private Iterator e;
	private TwoValuedFunction function;
public WithIterator(Object[] a1, Object[] a2, TwoValuedFunction aBlock) {
	super();
	this.e = new MultiIterator(a1, a2);
	this.function = aBlock;
}
public WithIterator(Object[] anArray, java.util.List aList, TwoValuedFunction aBlock) {
	super();
	this.e = new MultiIterator(anArray, aList);
	this.function = aBlock;
}
public WithIterator(Iterator i1, Iterator i2, TwoValuedFunction aBlock) {
	super();
	this.e = new MultiIterator(i1,i2);
	this.function = aBlock;
	
}
public WithIterator(java.util.List aList, Object[] anArray, TwoValuedFunction aBlock) {
	super();
	this.e = new MultiIterator(aList, anArray);
	this.function = aBlock;
}
public WithIterator(java.util.List aList1, java.util.List aList2, TwoValuedFunction aBlock) {
	super();
	this.e = new MultiIterator(aList1, aList2);
	this.function = aBlock;
}
public boolean hasNext() {
	return e.hasNext();
}
/**
 * Returns the value of the replacement function evaluated with a two-valued vector (one element extracted from each source iterator).
 */
public Object next() {
	// Each element of the MultiIterator is an array of two items, one from each source.
	Object[] each = (Object[]) e.next();
	return function.value(each[0], each[1]);
}
public void remove() {
	// Unsupported: the result is computed and does not belong to either source.
	throw new UnsupportedOperationException("WithIterator");
}
}
