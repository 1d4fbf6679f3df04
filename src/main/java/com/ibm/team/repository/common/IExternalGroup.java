package com.ibm.team.repository.common;

/**
 * A group (role) of an external user registry.
 */
public interface IExternalGroup {

    /**
     * Returns the group's name.
     *
     * @return the name
     */
    String getName();
}
