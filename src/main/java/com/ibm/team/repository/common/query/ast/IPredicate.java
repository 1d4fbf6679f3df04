package com.ibm.team.repository.common.query.ast;

/**
 * A condition of a query filter. Predicates are combined with {@link #_and(IPredicate)},
 * {@link #_or(IPredicate)} and {@link #_not()}; each call returns a new predicate.
 */
public interface IPredicate {

    /**
     * @param other the predicate that must hold as well
     * @return the conjunction of this predicate and <code>other</code>
     */
    IPredicate _and(IPredicate other);

    /**
     * @param other the alternative predicate
     * @return the disjunction of this predicate and <code>other</code>
     */
    IPredicate _or(IPredicate other);

    /**
     * @return the negation of this predicate
     */
    IPredicate _not();
}
