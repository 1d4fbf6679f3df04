package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a concrete item type (matched exactly).
 */
public interface IItemTypeInputArg extends IInputArg {
}
