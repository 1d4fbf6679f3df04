package com.ibm.team.repository.common.query.ast;

/**
 * A boolean literal.
 */
public interface IBooleanLiteral extends ILiteral {
}
