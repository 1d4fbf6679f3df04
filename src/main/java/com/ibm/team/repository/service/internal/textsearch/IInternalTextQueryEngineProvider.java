/*
 * Declares a provider that reports whether it can run a query object and returns scored results.
 */
package com.ibm.team.repository.service.internal.textsearch;

import com.ibm.team.repository.common.model.Scored;

public interface IInternalTextQueryEngineProvider {

    public abstract Scored[] executeScoredQuery(Object query);

    public abstract boolean canExecuteQuery(Object query);

}
