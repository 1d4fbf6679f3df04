package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;

/**
 * A query returning handles of the items that match.
 */
public interface IItemQuery extends IQuery {

    /** Creates item queries. */
    IFactory FACTORY = new IFactory() {
        // Pass the model's ROOT; the factory holds no state, so the shared FACTORY can serve every
        // caller.
        public IItemQuery newInstance(IItemQueryModel model) {
            return AstQuery.newQuery(model);
        }
    };

    /**
     * Factory of item queries.
     */
    interface IFactory {
        /**
         * @param model the query model of the root item type (its ROOT)
         * @return a new query over that item type
         */
        IItemQuery newInstance(IItemQueryModel model);
    }
}
