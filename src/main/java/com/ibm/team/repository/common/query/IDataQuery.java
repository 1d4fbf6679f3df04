package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IQueryModel;

/**
 * A query returning rows of selected field values.
 */
public interface IDataQuery extends IQuery {

    /** Creates data queries. */
    IFactory FACTORY = new IFactory() {
        // The factory holds no state, so the one shared FACTORY serves every caller; each call
        // returns a new query.
        public IDataQuery newInstance(IQueryModel model) {
            // The item query factory makes the same call with an item query model.
            return AstQuery.newQuery(model);
        }
    };

    /**
     * Factory of data queries.
     */
    interface IFactory {
        /**
         * @param model the query model of the root item type (its ROOT)
         * @return a new query over that item type
         */
        IDataQuery newInstance(IQueryModel model);
    }

    /** @param fields fields to add, in order, to the columns of each result row */
    void select(IField... fields);
}
