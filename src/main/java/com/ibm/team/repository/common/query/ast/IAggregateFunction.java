package com.ibm.team.repository.common.query.ast;

/**
 * An aggregate function (count, sum, avg, min, max) over a query field.
 */
public interface IAggregateFunction {
}
