package com.ibm.team.repository.service.internal.counters;

/**
 * Abstract superclass for counters.
 */
public abstract class AbstractCounterImpl implements ICounter {

    private String group;
    private String name;
    private String facet;

    /**
     * Creates a new unnamed counter.
     */
    public AbstractCounterImpl() {
        // Passes nulls through the main constructor, so an unnamed counter still gets reset()
        // before use.
        this(null, null, null);
    }

    /**
     * Creates a new counter.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     */
    public AbstractCounterImpl(String group, String name, String facet) {
        setGroup(group);
        setName(name);
        setFacet(facet);

        // reset() is abstract and runs before the subclass constructor body and field
        // initializers, so subclass state set up by reset must not be overwritten by field
        // initializers.
        reset();
    }

    /**
     * Returns the group for this counter.
     * 
     * @return the group for this counter
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets the group for this counter.
     * 
     * @param newGroup
     *            the group for this counter
     */
    public void setGroup(String newGroup) {
        group = newGroup;
    }

    /**
     * Returns the name of this counter.
     * 
     * @return the name of this counter
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this counter.
     * 
     * @param newName
     *            the name for this counter
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * Returns the facet for this counter.
     * 
     * @return the facet for this counter
     */
    public String getFacet() {
        return facet;
    }

    /**
     * Sets the facet for this counter.
     * 
     * @param newFacet
     *            the facet for this counter
     */
    public void setFacet(String newFacet) {
        facet = newFacet;
    }

    /**
     * Resets this counter to a default state.
     */
    public abstract void reset();

}
