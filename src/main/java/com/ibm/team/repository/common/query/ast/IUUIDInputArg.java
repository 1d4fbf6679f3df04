package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a UUID value.
 */
public interface IUUIDInputArg extends IInputArg, IUUID {
}
