/*
 * Describes a component by id, name and model URI, plus lists of its services and extension
 * services. Each string field has four accessors, and the two lists have no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface ComponentDTO {
	List getServices();
	void unsetServices();
	boolean isSetServices();

	String getId();
	void setId(String id);
	void unsetId();
	boolean isSetId();

	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();

	String getModelURI();
	void setModelURI(String modelURI);
	void unsetModelURI();
	boolean isSetModelURI();

	List getExtensionServices();
	void unsetExtensionServices();
	boolean isSetExtensionServices();

}
