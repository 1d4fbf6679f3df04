/*
 * Base type for repository items that gives each one an item id and a state id as strings, with
 * get, set, unset and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface RepoItem extends Helper {
	String getItemId();

    void setItemId(String value);

    void unsetItemId();

    boolean isSetItemId();

    String getStateId();

    void setStateId(String value);

    void unsetStateId();

    boolean isSetStateId();

}
