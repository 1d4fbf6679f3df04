package com.ibm.team.repository.common.query.ast;

/**
 * A scalar function (upper, lower, concat, abs, ...) applied to query values.
 */
public interface IScalarFunction {
}
