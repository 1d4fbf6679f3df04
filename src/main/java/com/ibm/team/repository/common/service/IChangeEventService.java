package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.List;

/**
 * Saves, finds and deletes change events.
 */
public interface IChangeEventService {

    /**
     * Saves a change event, filling in its time and expiration if unset.
     *
     * @param event the change event working copy
     * @return the saved change event
     * @throws TeamRepositoryException on failure
     */
    IChangeEvent save(IChangeEvent event) throws TeamRepositoryException;

    /**
     * Deletes a change event.
     *
     * @param event the change event
     * @throws TeamRepositoryException on failure
     */
    void delete(IChangeEventHandle event) throws TeamRepositoryException;

    /**
     * Finds change events.
     *
     * @param categories the categories, or <code>null</code> for all
     * @param itemType the type of item the events are about, or <code>null</code>
     * @param author the author, or <code>null</code>
     * @param contributor a contributor concerned, or <code>null</code>
     * @param authorOrContributor <code>true</code> to match either the author or the contributor
     * @param processAreaId the process area, or <code>null</code>
     * @param since the earliest time, or <code>null</code>
     * @param maxResults the maximum number of events
     * @return the change events
     * @throws TeamRepositoryException on failure
     */
    List findByQuery(List categories, IItemType itemType, IContributorHandle author, IContributorHandle contributor, boolean authorOrContributor, UUID processAreaId, Timestamp since, int maxResults) throws TeamRepositoryException;

    /**
     * Deletes the expired change events.
     *
     * @return the number of events deleted
     * @throws TeamRepositoryException on failure
     */
    int scrub() throws TeamRepositoryException;
}
