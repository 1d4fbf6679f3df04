package com.ibm.team.repository.common.query.ast;

/**
 * An input argument that takes a enumeration literal (passed as its int value).
 */
public interface IEnumInputArg extends IInputArg {
}
