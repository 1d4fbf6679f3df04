package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterType;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Counter Facet DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getCount <em>Count</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getMin <em>Min</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getMax <em>Max</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getStdv <em>Stdv</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getTotal <em>Total</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getCounterType <em>Counter Type</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterFacetDTOImpl#getAverage <em>Average</em>}</li>
 * </ul>
 *
 * @generated
 */
public class CounterFacetDTOImpl extends EObjectImpl implements CounterFacetDTO {
	/**
	 * Bit flags recording which unsettable attributes have been set.
	 *
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getCount() <em>Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCount()
	 * @generated
	 * @ordered
	 */
	protected static final long COUNT_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getCount() <em>Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCount()
	 * @generated
	 * @ordered
	 */
	protected long count = COUNT_EDEFAULT;

	/**
	 * The flag representing whether the Count attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int COUNT_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getMin() <em>Min</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMin()
	 * @generated
	 * @ordered
	 */
	protected static final double MIN_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getMin() <em>Min</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMin()
	 * @generated
	 * @ordered
	 */
	protected double min = MIN_EDEFAULT;

	/**
	 * The flag representing whether the Min attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int MIN_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getMax() <em>Max</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMax()
	 * @generated
	 * @ordered
	 */
	protected static final double MAX_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getMax() <em>Max</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMax()
	 * @generated
	 * @ordered
	 */
	protected double max = MAX_EDEFAULT;

	/**
	 * The flag representing whether the Max attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int MAX_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getStdv() <em>Stdv</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStdv()
	 * @generated
	 * @ordered
	 */
	protected static final double STDV_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getStdv() <em>Stdv</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStdv()
	 * @generated
	 * @ordered
	 */
	protected double stdv = STDV_EDEFAULT;

	/**
	 * The flag representing whether the Stdv attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int STDV_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getTotal() <em>Total</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTotal()
	 * @generated
	 * @ordered
	 */
	protected static final double TOTAL_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getTotal() <em>Total</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTotal()
	 * @generated
	 * @ordered
	 */
	protected double total = TOTAL_EDEFAULT;

	/**
	 * The flag representing whether the Total attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int TOTAL_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getCounterType() <em>Counter Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCounterType()
	 * @generated
	 * @ordered
	 */
	protected static final CounterType COUNTER_TYPE_EDEFAULT = CounterType.RANGE_LITERAL;

	/**
	 * The cached value of the '{@link #getCounterType() <em>Counter Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCounterType()
	 * @generated
	 * @ordered
	 */
	protected CounterType counterType = COUNTER_TYPE_EDEFAULT;

	/**
	 * The flag representing whether the Counter Type attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int COUNTER_TYPE_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getAverage() <em>Average</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAverage()
	 * @generated
	 * @ordered
	 */
	protected static final double AVERAGE_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getAverage() <em>Average</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAverage()
	 * @generated
	 * @ordered
	 */
	protected double average = AVERAGE_EDEFAULT;

	/**
	 * The flag representing whether the Average attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int AVERAGE_ESETFLAG = 1 << 7;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CounterFacetDTOImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.COUNTER_FACET_DTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__NAME, oldName, name, !oldNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public long getCount() {
		return count;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCount(long newCount) {
		long oldCount = count;
		count = newCount;
		boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__COUNT, oldCount, count, !oldCountESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCount() {
		long oldCount = count;
		boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
		count = COUNT_EDEFAULT;
		ALL_FLAGS &= ~COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__COUNT, oldCount, COUNT_EDEFAULT, oldCountESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCount() {
		return (ALL_FLAGS & COUNT_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public double getMin() {
		return min;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setMin(double newMin) {
		double oldMin = min;
		min = newMin;
		boolean oldMinESet = (ALL_FLAGS & MIN_ESETFLAG) != 0;
		ALL_FLAGS |= MIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__MIN, oldMin, min, !oldMinESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetMin() {
		double oldMin = min;
		boolean oldMinESet = (ALL_FLAGS & MIN_ESETFLAG) != 0;
		min = MIN_EDEFAULT;
		ALL_FLAGS &= ~MIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__MIN, oldMin, MIN_EDEFAULT, oldMinESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetMin() {
		return (ALL_FLAGS & MIN_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public double getMax() {
		return max;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setMax(double newMax) {
		double oldMax = max;
		max = newMax;
		boolean oldMaxESet = (ALL_FLAGS & MAX_ESETFLAG) != 0;
		ALL_FLAGS |= MAX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__MAX, oldMax, max, !oldMaxESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetMax() {
		double oldMax = max;
		boolean oldMaxESet = (ALL_FLAGS & MAX_ESETFLAG) != 0;
		max = MAX_EDEFAULT;
		ALL_FLAGS &= ~MAX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__MAX, oldMax, MAX_EDEFAULT, oldMaxESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetMax() {
		return (ALL_FLAGS & MAX_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public double getStdv() {
		return stdv;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setStdv(double newStdv) {
		double oldStdv = stdv;
		stdv = newStdv;
		boolean oldStdvESet = (ALL_FLAGS & STDV_ESETFLAG) != 0;
		ALL_FLAGS |= STDV_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__STDV, oldStdv, stdv, !oldStdvESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetStdv() {
		double oldStdv = stdv;
		boolean oldStdvESet = (ALL_FLAGS & STDV_ESETFLAG) != 0;
		stdv = STDV_EDEFAULT;
		ALL_FLAGS &= ~STDV_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__STDV, oldStdv, STDV_EDEFAULT, oldStdvESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetStdv() {
		return (ALL_FLAGS & STDV_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public double getTotal() {
		return total;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setTotal(double newTotal) {
		double oldTotal = total;
		total = newTotal;
		boolean oldTotalESet = (ALL_FLAGS & TOTAL_ESETFLAG) != 0;
		ALL_FLAGS |= TOTAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__TOTAL, oldTotal, total, !oldTotalESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetTotal() {
		double oldTotal = total;
		boolean oldTotalESet = (ALL_FLAGS & TOTAL_ESETFLAG) != 0;
		total = TOTAL_EDEFAULT;
		ALL_FLAGS &= ~TOTAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__TOTAL, oldTotal, TOTAL_EDEFAULT, oldTotalESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetTotal() {
		return (ALL_FLAGS & TOTAL_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CounterType getCounterType() {
		return counterType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCounterType(CounterType newCounterType) {
		CounterType oldCounterType = counterType;
		counterType = newCounterType == null ? COUNTER_TYPE_EDEFAULT : newCounterType;
		boolean oldCounterTypeESet = (ALL_FLAGS & COUNTER_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= COUNTER_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__COUNTER_TYPE, oldCounterType, counterType, !oldCounterTypeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCounterType() {
		CounterType oldCounterType = counterType;
		boolean oldCounterTypeESet = (ALL_FLAGS & COUNTER_TYPE_ESETFLAG) != 0;
		counterType = COUNTER_TYPE_EDEFAULT;
		ALL_FLAGS &= ~COUNTER_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__COUNTER_TYPE, oldCounterType, COUNTER_TYPE_EDEFAULT, oldCounterTypeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCounterType() {
		return (ALL_FLAGS & COUNTER_TYPE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public double getAverage() {
		return average;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setAverage(double newAverage) {
		double oldAverage = average;
		average = newAverage;
		boolean oldAverageESet = (ALL_FLAGS & AVERAGE_ESETFLAG) != 0;
		ALL_FLAGS |= AVERAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_FACET_DTO__AVERAGE, oldAverage, average, !oldAverageESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAverage() {
		double oldAverage = average;
		boolean oldAverageESet = (ALL_FLAGS & AVERAGE_ESETFLAG) != 0;
		average = AVERAGE_EDEFAULT;
		ALL_FLAGS &= ~AVERAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_FACET_DTO__AVERAGE, oldAverage, AVERAGE_EDEFAULT, oldAverageESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAverage() {
		return (ALL_FLAGS & AVERAGE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.COUNTER_FACET_DTO__NAME:
				return getName();
			case DtoPackage.COUNTER_FACET_DTO__COUNT:
				return new Long(getCount());
			case DtoPackage.COUNTER_FACET_DTO__MIN:
				return new Double(getMin());
			case DtoPackage.COUNTER_FACET_DTO__MAX:
				return new Double(getMax());
			case DtoPackage.COUNTER_FACET_DTO__STDV:
				return new Double(getStdv());
			case DtoPackage.COUNTER_FACET_DTO__TOTAL:
				return new Double(getTotal());
			case DtoPackage.COUNTER_FACET_DTO__COUNTER_TYPE:
				return getCounterType();
			case DtoPackage.COUNTER_FACET_DTO__AVERAGE:
				return new Double(getAverage());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.COUNTER_FACET_DTO__NAME:
				setName((String)newValue);
				return;
			case DtoPackage.COUNTER_FACET_DTO__COUNT:
				setCount(((Long)newValue).longValue());
				return;
			case DtoPackage.COUNTER_FACET_DTO__MIN:
				setMin(((Double)newValue).doubleValue());
				return;
			case DtoPackage.COUNTER_FACET_DTO__MAX:
				setMax(((Double)newValue).doubleValue());
				return;
			case DtoPackage.COUNTER_FACET_DTO__STDV:
				setStdv(((Double)newValue).doubleValue());
				return;
			case DtoPackage.COUNTER_FACET_DTO__TOTAL:
				setTotal(((Double)newValue).doubleValue());
				return;
			case DtoPackage.COUNTER_FACET_DTO__COUNTER_TYPE:
				setCounterType((CounterType)newValue);
				return;
			case DtoPackage.COUNTER_FACET_DTO__AVERAGE:
				setAverage(((Double)newValue).doubleValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.COUNTER_FACET_DTO__NAME:
				unsetName();
				return;
			case DtoPackage.COUNTER_FACET_DTO__COUNT:
				unsetCount();
				return;
			case DtoPackage.COUNTER_FACET_DTO__MIN:
				unsetMin();
				return;
			case DtoPackage.COUNTER_FACET_DTO__MAX:
				unsetMax();
				return;
			case DtoPackage.COUNTER_FACET_DTO__STDV:
				unsetStdv();
				return;
			case DtoPackage.COUNTER_FACET_DTO__TOTAL:
				unsetTotal();
				return;
			case DtoPackage.COUNTER_FACET_DTO__COUNTER_TYPE:
				unsetCounterType();
				return;
			case DtoPackage.COUNTER_FACET_DTO__AVERAGE:
				unsetAverage();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.COUNTER_FACET_DTO__NAME:
				return isSetName();
			case DtoPackage.COUNTER_FACET_DTO__COUNT:
				return isSetCount();
			case DtoPackage.COUNTER_FACET_DTO__MIN:
				return isSetMin();
			case DtoPackage.COUNTER_FACET_DTO__MAX:
				return isSetMax();
			case DtoPackage.COUNTER_FACET_DTO__STDV:
				return isSetStdv();
			case DtoPackage.COUNTER_FACET_DTO__TOTAL:
				return isSetTotal();
			case DtoPackage.COUNTER_FACET_DTO__COUNTER_TYPE:
				return isSetCounterType();
			case DtoPackage.COUNTER_FACET_DTO__AVERAGE:
				return isSetAverage();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", count: ");
		if ((ALL_FLAGS & COUNT_ESETFLAG) != 0) result.append(count); else result.append("<unset>");
		result.append(", min: ");
		if ((ALL_FLAGS & MIN_ESETFLAG) != 0) result.append(min); else result.append("<unset>");
		result.append(", max: ");
		if ((ALL_FLAGS & MAX_ESETFLAG) != 0) result.append(max); else result.append("<unset>");
		result.append(", stdv: ");
		if ((ALL_FLAGS & STDV_ESETFLAG) != 0) result.append(stdv); else result.append("<unset>");
		result.append(", total: ");
		if ((ALL_FLAGS & TOTAL_ESETFLAG) != 0) result.append(total); else result.append("<unset>");
		result.append(", counterType: ");
		if ((ALL_FLAGS & COUNTER_TYPE_ESETFLAG) != 0) result.append(counterType); else result.append("<unset>");
		result.append(", average: ");
		if ((ALL_FLAGS & AVERAGE_ESETFLAG) != 0) result.append(average); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CounterFacetDTOImpl
