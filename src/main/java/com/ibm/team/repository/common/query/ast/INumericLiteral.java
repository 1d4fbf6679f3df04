package com.ibm.team.repository.common.query.ast;

/**
 * A numeric literal.
 */
public interface INumericLiteral extends ILiteral, INumeric {
}
