package com.ibm.team.repository.common.query.ast;

/**
 * A query model whose fields are looked up by feature name at run time.
 */
public interface IDynamicQueryModel extends IQueryModel {

    /**
     * @param name the name of a feature of the model's item type
     * @return the field for it, or <code>null</code> if there is no such queryable feature
     */
    IField getField(String name);
}
