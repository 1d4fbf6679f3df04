/*
 * Turns an iterator, array or list into a running fold: each step combines the accumulator with
 * the next source element and returns the new accumulator.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

/**
 * <I>InjectIterator</I> class is an iterator which sums a iteration using 
 * a summation function(TwoValuedFunction) and allows to obtain the 
 * intermediate results.
 */
public class InjectIterator implements Iterator {

private Iterator e;
private TwoValuedFunction function;
/**
 * Accumulator: starts as initValue and is replaced on every next before being returned.
 */
private Object previous;

public InjectIterator( Object[] anArray, Object initValue, TwoValuedFunction aFunction) {
	super();
	e = new ArrayIterator(anArray);
	previous = initValue;
	function = aFunction;
}
public InjectIterator( Iterator anIterator, Object initValue, TwoValuedFunction aFunction) {
	super();
	e = anIterator;
	previous = initValue;
	function = aFunction;
}
public InjectIterator( List aList, Object initValue, TwoValuedFunction aFunction) {
	super();
	e = aList.iterator();
	previous = initValue;
	function = aFunction;
}
@Override
public boolean hasNext() {
	return e.hasNext();
}
@Override
public Object next() {
	// With initValue 0 and an adding function over [1, 2, 3], successive calls return 1, 3 and 6;
	// once the source is exhausted, e.next() throws.
	previous = function.value(previous, e.next());
	return previous;
}
@Override
public void remove() {
	// Removal is not supported, since a running total cannot be undone.
	throw new UnsupportedOperationException("InjectorIterator");
}
}
