/*
 * Equality relation under which two objects are equal only when they are the same reference,
 * including two nulls.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class IdentityRelation extends GenericEqualityRelation {
	
	@Override
	public boolean equals(Object anObj1, Object anObj2) {
		if(anObj1 == anObj2) {
			return true;
		}
        return false;
	}
}
