package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.internal.license.LicensePolicy.OperationPolicy;

/**
 * A rule of a license policy that decides whether an operation is allowed.
 */
public interface IOperationRule {

    /**
     * Returns what this rule says about the given operation.
     *
     * @param operationId the id of the operation
     * @return {@link OperationPolicy#ALLOWED} or {@link OperationPolicy#DISALLOWED} when the rule
     *         covers the operation, otherwise {@link OperationPolicy#UNKNOWN}
     */
    OperationPolicy getAction(String operationId);
}
