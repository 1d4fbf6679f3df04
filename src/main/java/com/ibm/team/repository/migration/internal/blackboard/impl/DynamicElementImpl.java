/*
 * Gives the dynamic element a namespace URI and a type name, each kept as a string in the
 * inherited property store rather than in an Ecore feature. eStaticClass binds instances to the
 * DynamicElement metaclass.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicElement;

import org.eclipse.emf.ecore.EClass;

public class DynamicElementImpl extends UnknownPropertiesImpl implements
		DynamicElement {
	protected DynamicElementImpl() {
		super();
	}

	@Override
    protected EClass eStaticClass() {
		return BlackboardPackage.Literals.DYNAMIC_ELEMENT;
	}

	public String getNamespaceURI() {
		// The getter and setter share one key, so a value set here is read back by the matching
		// getter.
		return this.getString("blackboarditem.nsURI"); //$NON-NLS-1$
	}

	public String getTypeName() {
		return this.getString("blackboarditem.typeName"); //$NON-NLS-1$
	}

	public void setNamespaceURI(String nsURI) {
		this.setString("blackboarditem.nsURI", nsURI); //$NON-NLS-1$
	}

	public void setTypeName(String typeName) {
		this.setString("blackboarditem.typeName", typeName); //$NON-NLS-1$
	}
}
