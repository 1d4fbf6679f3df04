package com.ibm.team.repository.common.transport;

/**
 * Marks a REST service whose operations are methods named {@code get<Name>},
 * {@code post<Name>}, {@code put<Name>} and {@code delete<Name>} that take an
 * {@link IParameterWrapper} filled from the request parameters and return a model object.
 */
public interface ITeamModelledRestService {
}
