/*
 * Common base for modeled database objects: a physical name, a logical name, and a dotted path
 * built from containers.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import org.eclipse.emf.ecore.EObject;

public interface DbElement extends EObject {

	String getDbName();

	void setDbName(String value);

	String getLogicalName();

	void setLogicalName(String value);

	String getDbPath();

}
