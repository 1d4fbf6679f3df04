package com.ibm.team.repository.service.internal.dataaccess;

/**
 * Integer codes for a state's standing: 1 current, 2 active, 3 inactive.
 */
public interface ICurrentStates {

    /* These values are used to indicate whether a state is a current state or not */

    static final Integer CURRENT = new Integer(1);

    static final Integer ACTIVE = new Integer(2);

    static final Integer INACTIVE = new Integer(3);

}
