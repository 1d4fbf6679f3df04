package com.ibm.team.repository.common.query.ast;

/**
 * A UUID operand of a predicate: a UUID field, input argument or literal.
 */
public interface IUUID {
}
