/*
 * Reads an Object array one element at a time like a stream, with lookahead and backup. read()
 * moves the cursor forward and returns a ReadBeyondEnd marker at the end. next() and peek() turn
 * that marker into a RuntimeException, and atEnd() reads once and then backs up. Cursor changes
 * are synchronized on lock, which is the reader itself unless a subclass replaces it.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Vector;

/*

  Provide Stream-like capabilities (not necessarily efficient) 
  on top of an array.  The array should not be edited
  while it is being read.
  
*/
public class ArrayReader implements Enumeration {
	protected Object lock;
	private Object[] array = new Object[0];
	private int length;
	/**
	 * Index of the last element read. It is -1 before the first read, so the next element is at
	 * next + 1.
	 */
	private int next = -1;
	protected ArrayReader() {
		lock = this;
	}
	public ArrayReader(Object[] anArray) {
		lock = this;
		array = anArray;
		length = anArray.length;
	}
	public boolean atEnd() {
		if (array.length == 0) {
			return true;
		}
		Object anObject = read();
		if (!(anObject instanceof ReadBeyondEnd)) {
			backup();
		}
		return (anObject instanceof ReadBeyondEnd);
	}
	public long backup() {
		return skip(-1);
	}
	public void close() {
		array = new Object[0];
		reset();
	}
	public boolean hasMoreElements() {
		return !(atEnd());
	}
	public Object next() {
		Object anObject = read();
		if (anObject instanceof ReadBeyondEnd) {
			throw new RuntimeException("read past end of array");
		}
		return anObject;
	}
	public Object nextElement() {
		return next();
	}
	public Object peek() {
		Object anObject = read();
		if (anObject instanceof ReadBeyondEnd) {
			throw new RuntimeException("peeking past end of array");
		}
		backup();
		return anObject;
	}
	private Object read() {
		synchronized(lock) {
			// The end is reached once next hits the last index. For example, with length 3, read
			// returns the marker after next becomes 2.
			if (next >= (length - 1)) {
				return new ReadBeyondEnd();
			}
			else {
				next++;
				return array[next];
			}
		}
	}
	public void reset() {
		synchronized(lock) {
			next = -1;
		}
	}
	public long skip() {
		return skip(1);
	}
	public long skip(long ns) {
		synchronized(lock) {
			if (ns > 0L && next >= length) {
				return 0L;
			}
			else {
				// Forward moves are limited to length - next. A backward move past the start
				// resets next to -1 and returns the old position. For example, from next 2,
				// skip(-5) leaves next at -1 and returns 2.
				long n = Math.min((long) (length - next), ns);
				int oldNext = next;
				next += n;
				if (next < 0) {
					next = -1;
					return oldNext;
				}
				return n;
			}
		}
	}
	public int skipUpTo(Object anObject) {
		Object nextObject;
		int i = 0;
		while(true) {
			if (atEnd()) {
				break;
			}
			nextObject = next();
			// The match is pushed back so the following read returns it, and the count excludes
			// it.
			if (nextObject.equals(anObject)) {
				backup();
				break;
			}
			i++;
		}
		return i;
	}
	public Object[] upTo(Object anObject) {
		Object nextObject;
		int i = 0;
		Vector aVector = new Vector();
		while(true) {
			if (atEnd()) {
				break;
			}
			aVector.addElement(nextObject = next());
			// The match is included in the result and is also pushed back, so the next read
			// returns it again.
			if (nextObject.equals(anObject)) {
				backup();
				break;
			}
			i++;
		}
		return new ListWrapper(aVector).toArray();
	}
	public Object[] upToEnd() {
		int i = 0;
		Object[] anArray;
		if (!atEnd()) {
			// length - next - 1 is the number of unread elements.
			anArray = new Object[length - next - 1];
			while(true) {
				if (atEnd()) {
					break;
				}		
				anArray[i] = next();
				i++;
			}
			return anArray;
		}
		else {
			return new Object[0];
		}
	}
}
