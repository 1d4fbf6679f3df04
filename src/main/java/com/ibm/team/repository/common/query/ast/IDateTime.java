package com.ibm.team.repository.common.query.ast;

/**
 * A date-time operand of a predicate: a date-time field, input argument or literal.
 */
public interface IDateTime {
}
