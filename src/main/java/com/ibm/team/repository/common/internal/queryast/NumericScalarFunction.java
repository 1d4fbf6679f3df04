package com.ibm.team.repository.common.internal.queryast;

/**
 * A scalar function that yields a number (abs, mod, sqrt, length, locate, indexof).
 */
public class NumericScalarFunction extends ScalarFunction {
}
