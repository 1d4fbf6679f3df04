package com.ibm.team.repository.common.query.ast;

/**
 * A UUID literal.
 */
public interface IUUIDLiteral extends ILiteral, IUUID {
}
