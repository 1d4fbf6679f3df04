package com.ibm.team.repository.common.internal.queryast;

/**
 * Holds when both operands hold.
 */
public class And extends Junction {

    @Override
    public String getOperator() {
        return "and"; //$NON-NLS-1$
    }
}
