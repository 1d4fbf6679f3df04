/*
 * Reads property values that refer to other objects. Each lookup takes the ReferenceCollection for
 * a property name and unwraps its WrappedElement entries into item handles, dynamic item handles,
 * helpers, dynamic elements or the wrappers themselves. Single-value methods read only the first
 * entry, while list methods convert every entry in order. The list methods first check the plain
 * property value: an empty string means an empty list, returned without touching the collection,
 * while a missing collection returns null. getProperty and getReferenceCollection are inherited.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IWrappedElement;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class UnknownPropertiesImpl extends ArbitraryPropertiesImpl implements
		UnknownProperties {

	protected UnknownPropertiesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.UNKNOWN_PROPERTIES;
	}
	
	/**
	 * Returns null when the property has no reference collection. Otherwise only entry 0 is read,
	 * so an empty collection makes get(0) throw and any extra entries are ignored.
	 */
	public IItemHandle getReferencedItem(String propertyName) {
		ReferenceCollection referenceCollection = getReferenceCollection(propertyName);
		if (referenceCollection == null)
			return null;
		Object object = referenceCollection.getItems().get(0);
		WrappedElement wrappedElement = (WrappedElement)object;
		return wrappedElement.getReferencedItem();
	}

	public List<IItemHandle> getReferencedItems(String propertyName) {
		// An empty-string value stands for an explicitly empty reference list. For example, a
		// value of "" gives [], no collection gives null, and a collection with two wrappers gives
		// a two-element list in collection order.
		String propertyValue = getProperty(propertyName);
		if (propertyValue != null && propertyValue.length() == 0)
			return new ArrayList<IItemHandle>(0);
		ReferenceCollection collection = getReferenceCollection(propertyName);
		if (collection == null)
			return null;
		// The list is sized to the collection up front. Every entry must be a WrappedElement, or
		// the cast throws ClassCastException.
		List<IItemHandle> itemHandles = new ArrayList<IItemHandle>
				(collection.getItems().size());
		for (Object object : collection.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)object;
			itemHandles.add(wrappedElement.getReferencedItem());
		}
		return itemHandles;
	}

	public IDynamicItemHandle getDynamicReferencedItem(String propertyName) {
		ReferenceCollection referenceCollection = getReferenceCollection(propertyName);
		if (referenceCollection == null)
			return null;
		WrappedElement wrappedElement = (WrappedElement) referenceCollection.getItems().get(0);
		// The element is cast without a check, so an element that is not an IDynamicItemHandle
		// makes the cast throw. The helper variant below falls back to the unknown properties
		// instead.
		return (IDynamicItemHandle)wrappedElement.getElement();
	}

	public List<IDynamicItemHandle> getDynamicReferencedItems(String propertyName) {
		String propertyValue = getProperty(propertyName);
		if (propertyValue != null && propertyValue.length() == 0)
			return new ArrayList<IDynamicItemHandle>(0);
		ReferenceCollection collection = getReferenceCollection(propertyName);
		if (collection == null)
			return null;
		List<IDynamicItemHandle> dynamicItemHandles = new ArrayList<IDynamicItemHandle>
				(collection.getItems().size());
		for (Object object : collection.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)object;
			dynamicItemHandles.add((IDynamicItemHandle)wrappedElement.getElement());
		}
		return dynamicItemHandles;
	}

	public IHelper getReferencedHelper(String propertyName) {
		ReferenceCollection referenceCollection = getReferenceCollection(propertyName);
		if (referenceCollection == null)
			return null;
		Object object = referenceCollection.getItems().get(0);
		WrappedElement wrappedElement = (WrappedElement)object;
		// Follows the same first-entry rule as getReferencedItem, but returns the wrapper's
		// helper.
		return wrappedElement.getHelper();
	}

	public List<IHelper> getReferencedHelpers(String propertyName) {
		String propertyValue = getProperty(propertyName);
		if (propertyValue != null && propertyValue.length() == 0)
			return new ArrayList<IHelper>(0);
		ReferenceCollection collection = getReferenceCollection(propertyName);
		if (collection == null)
			return null;
		List<IHelper> helpers = new ArrayList<IHelper>(collection.getItems().size());
		for (Object object : collection.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)object;
			helpers.add(wrappedElement.getHelper());
		}
		return helpers;
	}

	/**
	 * If wrappedElement.getElement() returns null, this method will
	 * return wrappedElement.getUnknownProperties() (as an IDynamicElement).
	 */
	public IDynamicElement getDynamicReferencedHelper(String propertyName) {
		ReferenceCollection referenceCollection = getReferenceCollection(propertyName);
		if (referenceCollection == null)
			return null;
		WrappedElement wrappedElement = (WrappedElement)referenceCollection.getItems().get(0);
		// Delegates to getDynamicElement, so the single and list forms share the same fallback.
		return getDynamicElement(wrappedElement);
	}

	/**
	 * If wrappedElement.getElement() returns null, this method will
	 * return wrappedElement.getUnknownProperties() (as an IDynamicElement).
	 */
	public List<IDynamicElement> getDynamicReferencedHelpers(String propertyName) {
		String propertyValue = getProperty(propertyName);
		if (propertyValue != null && propertyValue.length() == 0)
			return new ArrayList<IDynamicElement>(0);
		ReferenceCollection collection = getReferenceCollection(propertyName);
		if (collection == null)
			return null;
		List<IDynamicElement> dynamicElements = new ArrayList<IDynamicElement>
				(collection.getItems().size());
		// Each wrapper goes through getDynamicElement, so entries without an element contribute
		// their unknown-properties object instead.
		for (Object object : collection.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)object;
			dynamicElements.add(getDynamicElement(wrappedElement));
		}
		return dynamicElements;
	}

	private IDynamicElement getDynamicElement(WrappedElement wrappedElement) {
		// A non-null element is cast to IDynamicElement, and the fallback object is cast the same
		// way.
		IDynamicElement dynamicElement = (IDynamicElement) wrappedElement.getElement();
		if (dynamicElement == null) {
			return (IDynamicElement) wrappedElement.getUnknownProperties();
		}
		return dynamicElement;
	}
	
	public IWrappedElement getWrappedElement(String propertyName) {
		String propertyValue = getProperty(propertyName);
		// Unlike the other single-value getters, this one checks for the empty-string value and
		// returns null for it, just as it does for a missing collection.
		if (propertyValue != null && propertyValue.length() == 0)
			return null;
		ReferenceCollection collection = getReferenceCollection(propertyName);
		if (collection == null)
			return null;
		return (IWrappedElement)collection.getItems().get(0);
	}

	
	public List<IWrappedElement> getWrappedElements(String propertyName) {
		String propertyValue = getProperty(propertyName);
		if (propertyValue != null && propertyValue.length() == 0)
			return new ArrayList<IWrappedElement>(0);
		ReferenceCollection collection = getReferenceCollection(propertyName);
		if (collection == null)
			return null;
		List<IWrappedElement> wrappedElements = new ArrayList<IWrappedElement>(
				collection.getItems().size());
		for (Object object : collection.getItems()) {
			// Entries are cast straight to IWrappedElement, with no unwrapping.
			wrappedElements.add((IWrappedElement)object);
		}
		return wrappedElements;
	}

}
