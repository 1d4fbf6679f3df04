package com.ibm.team.repository.common.query.ast;

/**
 * A enumeration literal.
 */
public interface IEnumLiteral extends ILiteral {
}
