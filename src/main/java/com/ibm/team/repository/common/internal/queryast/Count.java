package com.ibm.team.repository.common.internal.queryast;

/**
 * The count aggregate; without a field it counts rows.
 */
public class Count extends AggregateFunction {
}
