package com.ibm.team.repository.common.transport;

/**
 * Marks a class whose public fields are filled from the parameters of a request to an
 * {@link ITeamModelledRestService}.
 */
public interface IParameterWrapper {
}
