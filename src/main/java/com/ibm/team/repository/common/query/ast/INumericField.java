package com.ibm.team.repository.common.query.ast;

/**
 * A numeric (or enumeration) field of a query model.
 */
public interface INumericField extends IField, INumeric {

    /** @return a predicate that holds when the field equals <code>value</code> */
    IPredicate _eq(INumeric value);
}
