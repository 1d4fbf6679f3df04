package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.UUID;

/**
 * One page of query results. Further pages are fetched with the token, starting at
 * {@link #getNextStartPosition()}.
 */
public interface IQueryPage {

    /** @return the number of results on this page */
    int getSize();

    /** @return the number of results of the whole query */
    int getResultSize();

    /** @return the position of this page's first result in the whole result */
    int getStartPosition();

    /** @return the position of the first result of the next page */
    int getNextStartPosition();

    /** @return whether results follow this page */
    boolean hasNext();

    /** @return the token identifying the query's cached results */
    UUID getToken();
}
