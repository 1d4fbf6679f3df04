package com.ibm.team.repository.common.model;


/**
 * A handle to a license assignment of an older repository (kept for migration).
 */
public interface LicenseAssignmentHandle extends SimpleItemHandle {
}
