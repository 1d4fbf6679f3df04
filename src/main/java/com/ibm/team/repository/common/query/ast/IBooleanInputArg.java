package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a boolean.
 */
public interface IBooleanInputArg extends IInputArg {
}
