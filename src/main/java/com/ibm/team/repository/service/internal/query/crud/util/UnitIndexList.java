package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.List;

/*
 * List wrapper with one-based index access.
 */
class UnitIndexList {
	/**
	 * Holds the caller's list, so changes through either one are visible in both.
	 */
	List v;
	public UnitIndexList(List list) {
		v = list;
	}

	/*
	 * 1-based array access. 1 is index to first element.
	 */
	public Object getAt(int anInteger) {
		// Index 1 reads element 0; index 0 goes to get(-1), which the list rejects.
		return v.get(anInteger - 1);
	}
	/*
	 * 1-based array access. 1 is index to first element.
	 */
	public void setAt(Object anInteger, int anInt) {
		// The value comes first and the one-based index second.
		v.set(anInt -1, anInteger);
	}
}
