package com.ibm.team.repository.common.internal.querypath;

/**
 * Something reached from a query's root item by a path of features: a query model or a field.
 */
public interface IQueryPath {

    /**
     * @return the dotted path of feature names from the query root, "" for the root itself
     */
    String pathStep();
}
