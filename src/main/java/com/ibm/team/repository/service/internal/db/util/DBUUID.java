package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.UUID;

/**
 * Converts nullable database strings to repository UUIDs.
 */
public class DBUUID {
	public static UUID valueOfNullable(String uuidValue) {
		/**
		 * We are trying to turn a possibly null String into a UUID.
		 * If the String is null then we should return null, but UUID.valueOf(...) will blow up.
		 */
		return (uuidValue == null)? null : UUID.valueOf(uuidValue);
	}
}
