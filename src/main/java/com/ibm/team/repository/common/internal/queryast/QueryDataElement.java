package com.ibm.team.repository.common.internal.queryast;

/**
 * A value in a query: a feature path, input argument, literal, function or pseudo variable.
 */
public interface QueryDataElement extends SelectionElement {
}
