package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a integer value.
 */
public interface INumericInputArg extends IInputArg, INumeric {
}
