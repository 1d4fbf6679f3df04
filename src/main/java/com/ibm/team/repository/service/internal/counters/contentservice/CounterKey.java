package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.service.internal.counters.ICounter;

/**
 * A key class for counters.  Key classes may be put in collections and used to look up other values.
 */
public class CounterKey implements Comparable {

	// ---- CONSTANTS --------------------------------------------------------------------------------

	/**
	 * The placeholder used for a missing group, name or facet.
	 */
	private final static String Default = "???"; 
	
	/**
	 * The placeholder used for a missing group.
	 */
	public final static String DefaultGroup = Default;

	/**
	 * The placeholder used for a missing name.
	 */
	public final static String DefaultName = Default;

	/**
	 * The placeholder used for a missing facet.
	 */
	public final static String DefaultFacet = Default;

	
	// ---- INSTANCE DATA ----------------------------------------------------------------------------

	private String group;
	private String name;
	private String facet;
	private int hashCode;
	
	
	// ---- CONSTRUCTORS -----------------------------------------------------------------------------

	/**
	 * Create a new counter key for the given counter.
	 * @param counter the given counter.
	 */
	public CounterKey(ICounter counter) {
		// A missing group, name or facet is replaced by "???", so counters that lack it can share
		// one key.
		this(counter.getGroup(), counter.getName(), counter.getFacet());
	}

	/**
	 * Create a new counter key for the given group, name and facet.
	 * @param group the given group.
	 * @param name the given name.
	 * @param facet the given facet.
	 */
	public CounterKey(String group, String name, String facet) {
		// Null and empty values both become "???", so keys built from them are equal, which keeps
		// compareTo and equals free of null values.
		this.group = isValidParameter(group) ? group : DefaultGroup;
		this.name = isValidParameter(name) ? name : DefaultName;
		this.facet = isValidParameter(facet) ? facet : DefaultFacet;
		hashCode = computeHashCode();
	}
	
	
	// ---- INTERFACE --------------------------------------------------------------------------------

	/**
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo(Object object) {
		// Any object that is not a CounterKey raises ClassCastException. Keys are ordered by
		// group, then name, then facet.
		CounterKey that = (CounterKey) object;
		int rc = group.compareTo(that.getGroup());
		if (rc != 0) return rc;
		rc = name.compareTo(that.getName());
		if (rc != 0) return rc;
		rc = facet.compareTo(that.getFacet());
		if (rc != 0) return rc;
		return 0;
	}
	
	/**
	 * Compute and return a hash code for the given key. 
	 * @return a hash code for the given key. 
	 */
	private int computeHashCode() {
		// A plain sum ignores field order, so keys with the fields swapped around share a hash;
		// equals still tells them apart.
		int hashCode = name.hashCode() + group.hashCode() + facet.hashCode();
		return 31 * hashCode;
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object object) {
		// The equality here matches compareTo returning 0, so sorted and hashed collections agree.
		if (object == this) return true;
		if (!(object instanceof CounterKey)) return false;
		CounterKey that = (CounterKey) object;
		boolean result = (that.getGroup().equals(getGroup()))
			&& (that.getName().equals(getName()))
			&& (that.getFacet().equals(getFacet()));
		return result;
	}

	/**
	 * Answer the value of the facet property.
	 * @return the value of the facet property.
	 */
	public String getFacet() {
		return facet;
	}

	/**
	 * Answer the value of the group property.
	 * @return the value of the group property.
	 */
	public String getGroup() {
		return group;
	}
	
	/**
	 * Answer the value of the name property.
	 * @return the value of the name property.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return hashCode;
	}

	/**
	 * Answer whether the given parameter is a valid group, name or facet.
	 * @param parameter the given parameter to test the validity of.
	 * @return <code>true</code> if the given parameter is a valid group, name or facet.
	 */
	private boolean isValidParameter(String parameter) {
		if ((parameter == null) || (parameter.length() == 0)) return false;
		return true;
	}
	
}
