package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Active Service Info DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceInfoDTOImpl#getServices <em>Services</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceInfoDTOImpl#getCurrentTime <em>Current Time</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ActiveServiceInfoDTOImpl extends EObjectImpl implements ActiveServiceInfoDTO {
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getServices() <em>Services</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getServices()
	 * @generated
	 * @ordered
	 */
	protected EList services;

	/**
	 * The default value of the '{@link #getCurrentTime() <em>Current Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCurrentTime()
	 * @generated
	 * @ordered
	 */
	protected static final long CURRENT_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getCurrentTime() <em>Current Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCurrentTime()
	 * @generated
	 * @ordered
	 */
	protected long currentTime = CURRENT_TIME_EDEFAULT;

	protected static final int CURRENT_TIME_ESETFLAG = 1 << 0;

	protected ActiveServiceInfoDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.ACTIVE_SERVICE_INFO_DTO;
	}

	public List getServices() {
		if (services == null) {
			services = new EObjectContainmentEList.Unsettable(ActiveServiceDTO.class, this, 0);
		}
		return services;
	}

	public void unsetServices() {
		if (services != null) ((InternalEList.Unsettable)services).unset();
	}

	public boolean isSetServices() {
		return services != null && ((InternalEList.Unsettable)services).isSet();
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long newCurrentTime) {
		long oldCurrentTime = currentTime;
		currentTime = newCurrentTime;
		boolean oldCurrentTimeESet = (ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCurrentTime, currentTime, !oldCurrentTimeESet));
	}

	public void unsetCurrentTime() {
		long oldCurrentTime = currentTime;
		boolean oldCurrentTimeESet = (ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0;
		currentTime = CURRENT_TIME_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldCurrentTime, CURRENT_TIME_EDEFAULT, oldCurrentTimeESet));
	}

	public boolean isSetCurrentTime() {
		return (ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList)getServices()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getServices();
			case 1:
				return new Long(getCurrentTime());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getServices().clear();
				getServices().addAll((Collection)newValue);
				return;
			case 1:
				setCurrentTime(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetServices();
				return;
			case 1:
				unsetCurrentTime();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetServices();
			case 1:
				return isSetCurrentTime();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (currentTime: ");
		if ((ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0) result.append(currentTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ActiveServiceInfoDTOImpl
