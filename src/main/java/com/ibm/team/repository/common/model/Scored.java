package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.query.IScored;

/**
 * A text search result.
 */
public interface Scored extends IScored {
}
