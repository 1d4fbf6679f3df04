/*
 * Represents a set as a chain of change nodes. A StaticCollection holds a copied HashSet, and each
 * add or remove wraps the current value in a node that records one element and points to its base,
 * leaving that base untouched. contains answers from the nearest node naming the element and
 * otherwise falls back to the base. elements copies the base set and replays the changes from
 * oldest to newest. mergeValues takes the changes made on new values and replays them onto the
 * elements of an existing value.
 */
package com.ibm.team.repository.service.internal.rdb;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * An immutable collection for use in the transactional cache
 * Supports add or remove.
 */
public class TransactionalCollection<E> {

	
	static class StaticCollection<E> extends TransactionalCollection<E> {

		private Set<E> elements;

		@SuppressWarnings("unchecked")
		public StaticCollection(Collection elements) {
			super(null);
			this.elements = new HashSet<E>(elements);
		}

		@Override
		public boolean contains(E ele) {
			synchronized(this) {
				return this.elements.contains(ele);
			}
		}
		
		@Override
		public Set<E> elements() {
			synchronized(this) {
				// Returns a copy so that callers can replay modifications on it without altering
				// this set.
				return new HashSet<E>(this.elements);
			}
		}
	}

	public static <E> TransactionalCollection<E> newCollection(Collection<E> collection) {
		return new StaticCollection<E>(collection);
	}
	
	
	/**
	 * With no existing value, exactly one new value is flattened and any other count yields null.
	 * Otherwise each value's change nodes are pushed newest first and popped onto a copy of the
	 * existing elements, discarding the values' own bases. Example: existing {x}, new value
	 * base.add(y).remove(x); push remove(x), add(y); pop add(y), then remove(x), giving {y}.
	 */
	static <V> TransactionalCollection<V> mergeValues(TransactionalCollection<V> existingValue, List<TransactionalCollection<V>> newValues) {
		if (existingValue == null)  {
			if (newValues.size() == 1) { //Transform the base to be a simple collection
				return newCollection(newValues.get(0).elements());
			}
			return null; //Merge with null and multiple values is not possible
		}
		Stack<TransactionalCollection<V>> modifications = new Stack<TransactionalCollection<V>>();
		for (TransactionalCollection<V> value: newValues) {
			TransactionalCollection<V> tempBase = value;
			while (tempBase != null && tempBase.isModification()) {
				modifications.add(tempBase);
				tempBase = tempBase.base;
			}
		}
		Collection<V> elements = existingValue.elements();
		while(!modifications.isEmpty()) {
			TransactionalCollection<V> mod = modifications.pop();
			mod.applyModification(elements);
		}
		return new StaticCollection<V>(elements);
	}
	

	private TransactionalCollection<E> base;
	
	private TransactionalCollection(TransactionalCollection<E> base) {
		this.base = base;
	}

	public TransactionalCollection add(E ele) {
		return new AddedElement<E>(ele, this);
	}
	
	public TransactionalCollection remove(E ele) {
		return new RemoveElement<E>(ele, this);
	}
	
	public boolean contains(E ele) {
		if (base == null) {
			throw new IllegalStateException("Must implement contains() or have a non-null base"); //$NON-NLS-1$
		}
		return base.contains(ele);
	}
	
	public Collection<E> elements() {
		if (base == null) {
			throw new IllegalStateException("Must implement elements() or have a non-null base"); //$NON-NLS-1$
		}
		Collection<E> elements = base.elements();
		applyModification(elements);
		return elements;
	}
	
	protected void applyModification(Collection<E> elements) {
		throw new UnsupportedOperationException("Only list modifications can make modifications"); //$NON-NLS-1$
	}

	protected boolean isModification() {
		return false;
	}

	
	static class AddedElement<E> extends TransactionalCollection<E> {


		private E ele;

		public AddedElement(E ele, TransactionalCollection<E> base) {
			super(base);
			if (ele == null) {
				throw new IllegalArgumentException("ele cannot be null"); //$NON-NLS-1$
			}
			this.ele = ele;
		}

		@Override
		public boolean contains(E ele) {
			if (this.ele.equals(ele)) {
				return true;
			}
			return super.contains(ele);
		}
		
		@Override
		public void applyModification(Collection<E> elements) {
			elements.add(ele);
		}
		
		@Override
		protected boolean isModification() {
			return true;
		}
		
	}
	
	static class RemoveElement<E> extends TransactionalCollection<E> {

		private E ele;

		public RemoveElement(E ele, TransactionalCollection<E> base) {
			super(base);
			if (ele == null) {
				throw new IllegalArgumentException("ele cannot be null");
			}
			this.ele = ele;
		}

		@Override
		public boolean contains(E ele) {
			if (this.ele.equals(ele)) {
				return false;
			}
			return super.contains(ele);
		}
		
		@Override
		protected boolean isModification() {
			return true;
		}
		
		@Override
		protected void applyModification(Collection<E> elements) {
			elements.remove(ele);
		}
		
	}
}
