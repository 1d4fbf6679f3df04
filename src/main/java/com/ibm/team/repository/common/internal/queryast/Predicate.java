package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * A condition in a query's filter or having clause. The kinds are {@link Comparison},
 * {@link Like}, {@link InList}, {@link StateExtensionPredicate}, {@link Exists} and the logical
 * {@link And}, {@link Or} and {@link Not}.
 */
public abstract class Predicate extends AstNode implements IPredicate {

    /**
     * Chained calls nest to the left: a._and(b)._or(c) builds ((a and b) or c).
     */
    public IPredicate _and(IPredicate other) {
        return Junction.create(new And(), this, other);
    }

    public IPredicate _or(IPredicate other) {
        return Junction.create(new Or(), this, other);
    }

    public IPredicate _not() {
        return Not.create(this);
    }
}
