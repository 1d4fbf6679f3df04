package com.ibm.team.repository.common.query;

/**
 * A page of text search results, each an {@link IScored}.
 */
public interface ITextQueryPage extends IQueryPage {
}
