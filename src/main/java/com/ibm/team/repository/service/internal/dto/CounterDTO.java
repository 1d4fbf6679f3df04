/*
 * Names one counter and holds its list of facets. The list has no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface CounterDTO {
	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();
	List getFacets();
	void unsetFacets();
	boolean isSetFacets();
}
