/*
 * Names a group of counters and holds their list. The list has no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface CounterGroupDTO {
	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();
	List getCounters();
	void unsetCounters();
	boolean isSetCounters();
}
