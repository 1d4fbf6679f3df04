package com.ibm.team.repository.service.internal.dataaccess;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/*
 * This class represents the record created by the deletion cache used for move/replace analysis.
 * It stores the owner object and the list of references that have been defined to be removed from the deleted object
 * It further stores the copy owner object and the list of references that will be removed from the replaced/moved object 
 */
class DeletionRecord {
	
	private List refItems;
	private EObject owner;
	private EReference reference;
	
	private EObject copyOwner;  // could move or resurrectedObject
	private List copyRefItems;  // contains the references that will replayed in case of a replay transaction
	private EReference copyReference;

	public DeletionRecord(List refItems, EObject owner, EReference feature) {		
		this.refItems = refItems;
		this.owner = owner;
		this.reference = feature;
	}
	
	public EStructuralFeature getFeature() {
		return this.reference;
	}
	
	public EObject getOwner() {
		return this.owner;
	}
	
	public List getRefItems() {
		return this.refItems;
	}
	
	public EStructuralFeature getCopyReference() {
		// Resolved lazily by feature name on the copy owner's class, because the copy may be a
		// different EClass instance than the original owner; cached after the first lookup.
		if (this.copyReference == null && this.copyOwner != null) {
			this.copyReference = (EReference) this.copyOwner.eClass().getEStructuralFeature(this.reference.getName());
		}
		return this.copyReference;
	}
	
	public EObject getCopyOwner() {
		return this.copyOwner;
	}

	public void setCopyOwner(EObject copyOwner) {
		this.copyOwner = copyOwner;
	}

	public List getCopyRefItems() {
		return this.copyRefItems;
	}

	public void setCopyRefItems(List copyRefItems) {
		this.copyRefItems = copyRefItems;
	}
	
	/**
	 * Adds the recorded copy references back onto the copy owner; does nothing if no copy owner
	 * was set.
	 */
	public void replace() {
		if (getCopyOwner() != null) {
			List copyContainment = (List) getCopyOwner().eGet(getCopyReference());
			copyContainment.addAll(this.getCopyRefItems());
		}
	}
	
	/**
	 * Inverse of replace(): removes the recorded copy references from the copy owner's list.
	 */
	public void replay() {
		if (getCopyOwner() != null) {
			List copyContainment = (List) getCopyOwner().eGet(getCopyReference());
			copyContainment.removeAll(this.getCopyRefItems());
		}
	}
}
