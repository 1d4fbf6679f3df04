package com.ibm.team.repository.service.internal.counters;

/**
 * An implementation of a scalar counter.
 */
public class ScalarCounterImpl
	extends AbstractCounterImpl
	implements IScalarCounter {

	// ---- INSTANCE DATA ----------------------------------------------------------------------------
	
	/**
	 * The maximum value this has had since the last reset.
	 */
	protected long max;

	/**
	 * The minimum value this has had since the last reset.
	 */
	protected long min;

	/**
	 * The current value of this counter.
	 */
	protected long value;
	
	
	// ---- CONSTRUCTORS/FACTORIES -------------------------------------------------------------------

	/**
	 * The default constructor.
	 */
	public ScalarCounterImpl() {
		super();
	}
	
	/**
	 * Construct a new counter with given name, group and facet.
	 * @param group the given group.
	 * @param name the given name.
	 * @param facet the given facet.
	 */
	public ScalarCounterImpl(String group, String name, String facet) {
		super(group, name, facet);
	}
	
	
	// ---- PUBLIC INTERFACE -------------------------------------------------------------------------

	/**
	 * @see IScalarCounter#getValue()
	 */
	public long getValue() {
		return value;
	}
	
	/**
	 * Set the value of this counter.
	 * @param newValue the value of this counter.
	 */
	protected void setValue(long newValue) {
		// Min and max are only widened, never reset here, so they start from 0 after construction
		// or reset; a counter that only ever rises keeps a minimum of 0.
		value = newValue;
		if (value < min) min = value;
		if (value > max) max = value;
	}
	
	/**
	 * @see IScalarCounter#getMin()
	 */
	public long getMin() {
		return min;
	}
	
	/**
	 * Set the minimum value of this counter.
	 * @param newMin the minimum value of this counter.
	 */
	protected void setMin(long newMin) {
		min = newMin;
	}
	
	/**
	 * @see IScalarCounter#getMax()
	 */
	public long getMax() {
		return max;
	}
	
	/**
	 * Set the maximum value of this counter.
	 * @param newMax the maximum value of this counter.
	 */
	protected void setMax(long newMax) {
		max = newMax;
	}
	
	/**
	 * @see ICounter#reset()
	 */
	synchronized public void reset() {
	    // Value is set first, so min and max briefly stretch to include 0; the two calls after it
	    // then force both back to exactly 0.
	    setValue(0);
	    setMax(0);
	    setMin(0);
	}
	
	
	/**
	 * @see IScalarCounter#increment(long)
	 */
	synchronized public void increment(long count) {
		// There is no overflow check, so an increment past Long.MAX_VALUE wraps negative, and that
		// wrapped value then becomes the new minimum.
		setValue(getValue() + count);
	}
	
	/**
	 * @see IScalarCounter#decrement(long)
	 */
	synchronized public void decrement(long count) {
		// A negative count behaves like an increment; only the sign of the sum decides how min and
		// max move.
		setValue(getValue() - count);
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Min and max are read straight from the fields, while the value is read through its
		// getter.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" ("); //$NON-NLS-1$
		result.append("group: "); //$NON-NLS-1$
		result.append(getGroup());
		result.append(", name: "); //$NON-NLS-1$
		result.append(getName());
		result.append(", facet: "); //$NON-NLS-1$
		result.append(getFacet());
		result.append(", min: "); //$NON-NLS-1$
		result.append(min);
		result.append(", max: "); //$NON-NLS-1$
		result.append(max);
		result.append(", value: "); //$NON-NLS-1$
		result.append(getValue());
		result.append(')');
		return result.toString();
	}

}
