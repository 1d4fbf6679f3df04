package com.ibm.team.repository.service.internal.counters.contentservice;

/**
 * A key class for name vs facet maps.  Key classes may be put in collections and used to look up other values.
 */
class NameFacetKey {
	String name;
	String facet;
	int hashCode;

	NameFacetKey(String name, String facet) {
		this.name = name;
		this.facet = facet;
		// The hash is computed once from "name/facet", so the fields must not change after the key
		// is built.
		hashCode = (name + '/' + facet).hashCode();
	}

	public boolean equals(Object object) {
		// Comparing with an object of another type throws ClassCastException, and null throws
		// NullPointerException; a null name or facet also throws.
		NameFacetKey other = (NameFacetKey) object;
		if (!name.equals(other.name)) return false;
		if (!facet.equals(other.facet)) return false;
		return true;
	}

	public int hashCode() {
		return hashCode;
	}
}
