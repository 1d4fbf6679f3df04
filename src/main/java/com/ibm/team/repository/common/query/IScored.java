package com.ibm.team.repository.common.query;

/**
 * A text search hit with its score.
 */
public interface IScored {
}
