package com.ibm.team.repository.common.query.ast;

/**
 * A string operand of a predicate: a string field, input argument or literal.
 */
public interface IString {
}
