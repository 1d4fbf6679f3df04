package com.ibm.team.repository.common.model;


/**
 * A handle to the recorded model version of one component.
 */
public interface ServerVersionRecordHandle extends SimpleItemHandle {
}
