package com.ibm.team.repository.common.internal.queryast;

/**
 * Holds when either operand holds.
 */
public class Or extends Junction {

    @Override
    public String getOperator() {
        // Used both as the query keyword and, after "._", as the builder method name.
        return "or"; //$NON-NLS-1$
    }
}
