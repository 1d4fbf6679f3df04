package com.ibm.team.repository.common.query.ast;

/**
 * The query model of an item, either the root of a query or an item reached by a reference.
 * Predicates on it compare the item's identity.
 */
public interface IItemQueryModel extends IQueryModel {

    /** @return a predicate that holds when this item is the item of <code>arg</code> */
    IPredicate _eq(IItemHandleInputArg arg);

    /** @return a predicate that holds when this item is one of the items of <code>args</code> */
    IPredicate _in(IItemHandleInputArg... args);

    /** @return a predicate that holds when this item is exactly of the type given by <code>arg</code> */
    IPredicate _isTypeOf(IItemTypeInputArg arg);
}
