package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a item handle (matched by its item id).
 */
public interface IItemHandleInputArg extends IInputArg {
}
