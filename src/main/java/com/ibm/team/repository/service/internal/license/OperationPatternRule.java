package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.internal.license.LicensePolicy.OperationPolicy;

import java.util.regex.Pattern;

/**
 * An operation rule that covers every operation id matching a regular expression, for example
 * <code>com\.ibm\.team\.repository\.support\..*</code>.
 */
public class OperationPatternRule implements IOperationRule {

    private final Pattern pattern;
    private final boolean allow;

    /**
     * Creates a rule for the operations whose whole id matches the pattern.
     *
     * @param idPattern a {@link Pattern regular expression}; a missing pattern covers nothing
     * @param allow <code>true</code> if the operations are allowed, <code>false</code> if they are
     *            forbidden
     */
    public OperationPatternRule(String idPattern, boolean allow) {
        // Compiled once here, so an invalid expression fails when the rule is created, not when it
        // is looked up.
        this.pattern = idPattern == null ? null : Pattern.compile(idPattern);
        this.allow = allow;
    }

    /**
     * Covers an operation id only when the pattern matches all of it.
     */
    public OperationPolicy getAction(String operationId) {
        // matches() needs the whole id, so "a\.b" does not cover "a.b.c". UNKNOWN means this rule
        // has no say, which is also the answer for a null id.
        if (pattern == null || operationId == null || !pattern.matcher(operationId).matches()) {
            return OperationPolicy.UNKNOWN;
        }
        return allow ? OperationPolicy.ALLOWED : OperationPolicy.DISALLOWED;
    }
}
