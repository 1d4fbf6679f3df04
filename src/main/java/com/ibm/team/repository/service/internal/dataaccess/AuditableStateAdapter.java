package com.ibm.team.repository.service.internal.dataaccess;

import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * Adapter attached to a fetched auditable state that records whether the state is the item's
 * current state; the values are those of {@link ICurrentStates} (0 when not current).
 */
public class AuditableStateAdapter extends AdapterImpl {

    private int state;

    /**
     * Returns the recorded state flag.
     *
     * @return the state flag
     */
    public int getState() {
        return state;
    }

    /**
     * Records the state flag; null counts as 0, not current.
     *
     * @param state the state flag
     */
    public void setState(Integer state) {
        // Unboxed here so that getState needs no null check.
        this.state = state == null ? 0 : state.intValue();
    }

    /**
     * This adapter serves the type {@code AuditableStateAdapter.class}.
     */
    @Override
    public boolean isAdapterForType(Object type) {
        // This is an identity test, so a subclass or interface passed as the type does not match.
        return type == AuditableStateAdapter.class;
    }
}
