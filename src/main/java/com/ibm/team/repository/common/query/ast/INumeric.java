package com.ibm.team.repository.common.query.ast;

/**
 * A numeric operand of a predicate: a numeric field, input argument or literal.
 */
public interface INumeric {
}
