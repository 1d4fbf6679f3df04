package com.ibm.team.repository.common.query.ast;

/**
 * A placeholder in a query whose value is given when the query runs. Arguments are numbered from
 * 1 in the order the query creates them, and the values are passed in that order.
 */
public interface IInputArg {
}
