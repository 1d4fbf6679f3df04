package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IVirtual;

/**
 * A resource that is computed, not stored.
 */
public interface Virtual extends IVirtual {
}
