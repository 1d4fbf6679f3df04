/*
 * Declares a package-private class whose only member is a no-argument constructor.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

class ReadBeyondEnd {
	ReadBeyondEnd() {
		super();
	}
}
