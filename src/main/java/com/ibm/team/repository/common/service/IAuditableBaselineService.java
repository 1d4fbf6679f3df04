package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IAuditableBaseline;
import com.ibm.team.repository.common.IAuditableBaselineHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IBaselineComparison;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;

/**
 * Creates and compares baselines: named sets of auditable item states.
 */
public interface IAuditableBaselineService {

    /**
     * Creates a baseline of the current states of the given items.
     *
     * @param name the baseline name
     * @param owner the owner
     * @param items the items
     * @return the saved baseline
     * @throws TeamRepositoryException on failure
     */
    IAuditableBaseline createBaseline(String name, IContributorHandle owner, IAuditableHandle[] items) throws TeamRepositoryException;

    /**
     * Creates a baseline of the current states of the items an item query finds.
     *
     * @param name the baseline name
     * @param owner the owner
     * @param query the query
     * @param queryParameters the values of the query's arguments
     * @return the saved baseline
     * @throws TeamRepositoryException on failure
     */
    IAuditableBaseline createBaselineQuery(String name, IContributorHandle owner, IItemQuery query, Object[] queryParameters) throws TeamRepositoryException;

    /**
     * Saves a changed baseline.
     *
     * @param baseline the baseline working copy
     * @return the saved baseline
     * @throws TeamRepositoryException on failure
     */
    IAuditableBaseline updateBaseline(IAuditableBaseline baseline) throws TeamRepositoryException;

    /**
     * Deletes a baseline.
     *
     * @param baseline the baseline
     * @throws TeamRepositoryException on failure
     */
    void deleteBaseline(IAuditableBaselineHandle baseline) throws TeamRepositoryException;

    /**
     * Compares two baselines.
     *
     * @param prior the earlier baseline
     * @param after the later baseline
     * @return the comparison
     * @throws TeamRepositoryException on failure
     */
    IBaselineComparison compareBaselines(IAuditableBaselineHandle prior, IAuditableBaselineHandle after) throws TeamRepositoryException;

    /**
     * Compares a baseline with the current states of the items an item query finds.
     *
     * @param prior the baseline
     * @param afterQuery the query
     * @param queryParameters the values of the query's arguments
     * @return the comparison
     * @throws TeamRepositoryException on failure
     */
    IBaselineComparison compareBaselinesQuery(IAuditableBaselineHandle prior, IItemQuery afterQuery, Object[] queryParameters) throws TeamRepositoryException;
}
