package com.ibm.team.repository.common.query.ast;

/**
 * A string literal.
 */
public interface IStringLiteral extends ILiteral, IString {
}
