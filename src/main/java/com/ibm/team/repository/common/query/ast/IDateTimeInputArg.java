package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a timestamp value.
 */
public interface IDateTimeInputArg extends IInputArg, IDateTime {
}
