/*
 * Holds a count and a list of elements. The count is set separately, so nothing here keeps it
 * equal to the list size.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface ResultSetDTO extends Helper {
	int getCount();
	void setCount(int count);
	void unsetCount();
	boolean isSetCount();
	List getElements();
	void unsetElements();
	boolean isSetElements();

}
