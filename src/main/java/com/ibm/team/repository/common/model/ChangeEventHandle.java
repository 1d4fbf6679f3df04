package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IChangeEventHandle;

/**
 * A handle to a record of a change, shown in feeds.
 */
public interface ChangeEventHandle extends SimpleItemHandle, IChangeEventHandle {
}
