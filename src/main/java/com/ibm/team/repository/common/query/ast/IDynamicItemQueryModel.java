package com.ibm.team.repository.common.query.ast;

/**
 * The dynamic query model of an item type, usable as the root of an item query.
 */
public interface IDynamicItemQueryModel extends IDynamicQueryModel, IItemQueryModel {
}
