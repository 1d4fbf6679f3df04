package com.ibm.team.repository.common.query.ast;

/**
 * A boolean field of a query model.
 */
public interface IBooleanField extends IField {

    /** @return a predicate that holds when the field is true */
    IPredicate _isTrue();

    /** @return a predicate that holds when the field is false */
    IPredicate _isFalse();
}
