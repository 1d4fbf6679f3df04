package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a string value.
 */
public interface IStringInputArg extends IInputArg, IString {
}
