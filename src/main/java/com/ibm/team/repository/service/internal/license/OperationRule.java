package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.internal.license.LicensePolicy.OperationPolicy;

/**
 * An operation rule that covers exactly one operation id.
 */
public class OperationRule implements IOperationRule {

    private final String operationId;
    private final boolean allow;

    /**
     * Creates a rule for one operation.
     *
     * @param operationId the id of the covered operation
     * @param allow <code>true</code> if the operation is allowed, <code>false</code> if it is
     *            forbidden
     */
    public OperationRule(String operationId, boolean allow) {
        this.operationId = operationId;
        this.allow = allow;
    }

    /**
     * Covers only an operation id equal to the rule's id.
     */
    public OperationPolicy getAction(String operationId) {
        // Case-sensitive exact comparison. A null rule id covers nothing, and a null operation id
        // never equals a set one.
        if (this.operationId == null || !this.operationId.equals(operationId)) {
            return OperationPolicy.UNKNOWN;
        }
        return allow ? OperationPolicy.ALLOWED : OperationPolicy.DISALLOWED;
    }
}
