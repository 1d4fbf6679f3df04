package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.util.NLS;

import java.math.BigDecimal;

/**
 * Range checks applied to non-nullable numeric values before they are stored.
 */
public class DbDataValidityUtil {

	protected final static String FLOAT_NULL = "float is null";
	protected final static String DOUBLE_NULL = "double is null";
	protected final static String BIG_DECIMAL_NULL = "big decimal is null";
	protected final static String FLOAT_NAN = "float is NaN: {0}";
	protected final static String DOUBLE_NAN = "double is NaN: {0}";
	protected final static String FLOAT_INFINITE = "float is infinite: {0}";
	protected final static String DOUBLE_INFINITE = "double is infinite: {0}";
	protected final static String FLOAT_TOO_SMALL = "float too small: {0} < {1}";
	protected final static String DOUBLE_TOO_SMALL = "double too small: {0} <  {1}";
	protected final static String FLOAT_TOO_BIG = "float too big: {0} < {1}";
	protected final static String DOUBLE_TOO_BIG = "double too big: {0} <  {1}";
	protected final static String BIG_DECIMAL_TOO_BIG = "big decimal too big: {0} <  {1}";

	/**
	 * 1024 * 1024 * 1024 = 1,073,741,824 bytes.
	 */
	public static long MAX_LOB_FILE_SIZE = 1024L * 1024L * 1024L;		// 1 GB

	// see DB2 SQL Ref, Special Registers and Data Types
	public static float MIN_DB_REAL = 1.175E-37f;
	/**
	 * Nonzero float magnitudes must lie within MIN_DB_REAL to MAX_DB_REAL; zero of either sign is
	 * always accepted.
	 */
	public static float MAX_DB_REAL = 3.402E38f;
	public static double MIN_DB_DOUBLE = 2.225E-307;
	public static double MAX_DB_DOUBLE = 1.79769E308;


	/**
	 * Precision for all float/double types
	 */
	public static int PRECISION = 10;

	/**
	 * Scale for all float/double types
	 */
	public static int SCALE = 2;

	/**
	 * Upper bound (exclusive) for the absolute value of big decimals
	 */
	public static long MAX_BIG_DECIMAL = 100000000;

	/**
	 * Check if this float is valid in the database
	 * if not valid, throw runtime exception
	 * this method should only be called if the nullable attribute is not set to true
	 * @param v
	 */
	public static void checkFloat(Float v) {
		if (v == null)
			throw new IllegalStateException(FLOAT_NULL);
		// The Float is widened to double here, and a NaN float stays NaN after widening.
		if (Double.isNaN(v))
			throw new IllegalStateException(NLS.bind(FLOAT_NAN, v));
		if (Float.isInfinite(v))
			throw new IllegalStateException(NLS.bind(FLOAT_INFINITE, v));
		// 0.0 and -0.0 have different representations. Adding 0 ensures that -0.0 and 0.0 will map to 0.0.
		if ((v+0.0) != 0.0 && Math.abs(v) < MIN_DB_REAL)
			throw new IllegalStateException(NLS.bind(FLOAT_TOO_SMALL, v, MIN_DB_REAL));
		// Example: 1.0E-38f fails as too small, while 0.0f and -0.0f pass both bound checks.
		if ((v+0.0) != 0.0 && Math.abs(v) > MAX_DB_REAL)
			throw new IllegalStateException(NLS.bind(FLOAT_TOO_BIG, v, MAX_DB_REAL));
	}

	/**
	 * Check if this double is valid in the database
	 * if not valid, throw runtime exception
	 * this method should only be called if the nullable attribute is not set to true
	 * @param v
	 */
	public static void checkDouble(Double v) {
		if (v == null)
			throw new IllegalStateException(DOUBLE_NULL);
		if (Double.isNaN(v))
			throw new IllegalStateException(NLS.bind(DOUBLE_NAN, v));
		if (Double.isInfinite(v))
			throw new IllegalStateException(NLS.bind(DOUBLE_INFINITE, v));
		// 0.0 and -0.0 have different representations. Adding 0 ensures that -0.0 and 0.0 will map to 0.0.
		if ((v+0.0) != 0.0 && Math.abs(v) < MIN_DB_DOUBLE)
			throw new IllegalStateException(NLS.bind(DOUBLE_TOO_SMALL, v, MIN_DB_DOUBLE));
		// Example: 1.0E-308 fails as too small, while 1.0E308 passes because it is below
		// 1.79769E308.
		if ((v+0.0) != 0.0 && Math.abs(v) > MAX_DB_DOUBLE)
			throw new IllegalStateException(NLS.bind(DOUBLE_TOO_BIG, v, MAX_DB_DOUBLE));
	}

	/**
	 * Check if this BigDecimal is valid in the database
	 * if not valid, throw runtime exception
	 * this method should only be called if the nullable attribute is not set to true
	 * @param bd
	 */
	public static void checkBigDecimal(BigDecimal bd) {
		if (bd == null) 
			throw new IllegalStateException(BIG_DECIMAL_NULL);
		// longValue() drops the fraction, so 99999999.99 passes while 100000000 and -100000000
		// fail. Values beyond the long range wrap during conversion, so a huge value can pass this
		// check.
		if (bd.abs().longValue() >= MAX_BIG_DECIMAL) {
			throw new IllegalStateException(NLS.bind(BIG_DECIMAL_TOO_BIG, bd, MAX_BIG_DECIMAL));
		}

	}
}
