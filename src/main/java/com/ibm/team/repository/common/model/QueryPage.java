package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQueryPage;

/**
 * One page of query results.
 */
public interface QueryPage extends IQueryPage {

    /** @return the number of results on this page */
    int getSize();

    /** @param value the number of results on this page */
    void setSize(int value);

    /** @return the number of results of the whole query */
    int getResultSize();

    /** @param value the number of results of the whole query */
    void setResultSize(int value);

    /** @return the position of the first result of this page */
    int getStartPosition();

    /** @param value the position of the first result of this page */
    void setStartPosition(int value);

    /** @return the token to fetch further pages */
    UUID getToken();

    /** @param value the token to fetch further pages */
    void setToken(UUID value);
}
