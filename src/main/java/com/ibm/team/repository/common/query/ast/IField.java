package com.ibm.team.repository.common.query.ast;

/**
 * A field of a query model: a feature reached by a path from the query's root item type. Fields
 * can be selected, sorted on and compared.
 */
public interface IField {
}
