package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.query.ITextQueryPage;

import java.util.List;

/**
 * One page of text search results.
 */
public interface TextQueryPage extends QueryPage, ITextQueryPage {

    /** @return the results found */
    List getScoredHandles();
}
