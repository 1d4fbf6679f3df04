package com.ibm.team.repository.common.model;


/**
 * A handle to a license type of an older repository (kept for migration).
 */
public interface LicenseTypeHandle extends SimpleItemHandle {
}
