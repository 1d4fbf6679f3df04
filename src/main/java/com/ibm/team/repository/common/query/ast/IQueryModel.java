package com.ibm.team.repository.common.query.ast;

/**
 * A query model: the typed view of an item type's features from which queries and their fields
 * are built.
 */
public interface IQueryModel {
}
