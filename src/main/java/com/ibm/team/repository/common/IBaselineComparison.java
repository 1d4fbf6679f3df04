package com.ibm.team.repository.common;

/**
 * The result of comparing two auditable baselines.
 */
public interface IBaselineComparison {

}
