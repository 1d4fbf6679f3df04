package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Active Service DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceDTOImpl#getService <em>Service</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceDTOImpl#getMethod <em>Method</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceDTOImpl#getStartTime <em>Start Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceDTOImpl#getStacktrace <em>Stacktrace</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ActiveServiceDTOImpl#getUserId <em>User Id</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ActiveServiceDTOImpl extends EObjectImpl implements ActiveServiceDTO {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getService() <em>Service</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getService()
	 * @generated
	 * @ordered
	 */
	protected static final String SERVICE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getService() <em>Service</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getService()
	 * @generated
	 * @ordered
	 */
	protected String service = SERVICE_EDEFAULT;

	protected static final int SERVICE_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getMethod() <em>Method</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMethod()
	 * @generated
	 * @ordered
	 */
	protected static final String METHOD_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMethod() <em>Method</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMethod()
	 * @generated
	 * @ordered
	 */
	protected String method = METHOD_EDEFAULT;

	protected static final int METHOD_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStartTime()
	 * @generated
	 * @ordered
	 */
	protected static final long START_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStartTime()
	 * @generated
	 * @ordered
	 */
	protected long startTime = START_TIME_EDEFAULT;

	protected static final int START_TIME_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getStacktrace() <em>Stacktrace</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStacktrace()
	 * @generated
	 * @ordered
	 */
	protected static final String STACKTRACE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStacktrace() <em>Stacktrace</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStacktrace()
	 * @generated
	 * @ordered
	 */
	protected String stacktrace = STACKTRACE_EDEFAULT;

	protected static final int STACKTRACE_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getUserId() <em>User Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUserId()
	 * @generated
	 * @ordered
	 */
	protected static final String USER_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUserId() <em>User Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUserId()
	 * @generated
	 * @ordered
	 */
	protected String userId = USER_ID_EDEFAULT;

	protected static final int USER_ID_ESETFLAG = 1 << 4;

	protected ActiveServiceDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.ACTIVE_SERVICE_DTO;
	}

	public String getService() {
		return service;
	}

	public void setService(String newService) {
		String oldService = service;
		service = newService;
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldService, service, !oldServiceESet));
	}

	public void unsetService() {
		String oldService = service;
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		service = SERVICE_EDEFAULT;
		ALL_FLAGS &= ~SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldService, SERVICE_EDEFAULT, oldServiceESet));
	}

	public boolean isSetService() {
		return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String newMethod) {
		String oldMethod = method;
		method = newMethod;
		boolean oldMethodESet = (ALL_FLAGS & METHOD_ESETFLAG) != 0;
		ALL_FLAGS |= METHOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldMethod, method, !oldMethodESet));
	}

	public void unsetMethod() {
		String oldMethod = method;
		boolean oldMethodESet = (ALL_FLAGS & METHOD_ESETFLAG) != 0;
		method = METHOD_EDEFAULT;
		ALL_FLAGS &= ~METHOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldMethod, METHOD_EDEFAULT, oldMethodESet));
	}

	public boolean isSetMethod() {
		return (ALL_FLAGS & METHOD_ESETFLAG) != 0;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long newStartTime) {
		long oldStartTime = startTime;
		startTime = newStartTime;
		boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStartTime, startTime, !oldStartTimeESet));
	}

	public void unsetStartTime() {
		long oldStartTime = startTime;
		boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		startTime = START_TIME_EDEFAULT;
		ALL_FLAGS &= ~START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStartTime, START_TIME_EDEFAULT, oldStartTimeESet));
	}

	public boolean isSetStartTime() {
		return (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String newStacktrace) {
		String oldStacktrace = stacktrace;
		stacktrace = newStacktrace;
		boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
		ALL_FLAGS |= STACKTRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldStacktrace, stacktrace, !oldStacktraceESet));
	}

	public void unsetStacktrace() {
		String oldStacktrace = stacktrace;
		boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
		stacktrace = STACKTRACE_EDEFAULT;
		ALL_FLAGS &= ~STACKTRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldStacktrace, STACKTRACE_EDEFAULT, oldStacktraceESet));
	}

	public boolean isSetStacktrace() {
		return (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newUserId) {
		String oldUserId = userId;
		userId = newUserId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldUserId, userId, !oldUserIdESet));
	}

	public void unsetUserId() {
		String oldUserId = userId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		userId = USER_ID_EDEFAULT;
		ALL_FLAGS &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
	}

	public boolean isSetUserId() {
		return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getService();
			case 1:
				return getMethod();
			case 2:
				return new Long(getStartTime());
			case 3:
				return getStacktrace();
			case 4:
				return getUserId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setService((String)newValue);
				return;
			case 1:
				setMethod((String)newValue);
				return;
			case 2:
				setStartTime(((Long)newValue).longValue());
				return;
			case 3:
				setStacktrace((String)newValue);
				return;
			case 4:
				setUserId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetService();
				return;
			case 1:
				unsetMethod();
				return;
			case 2:
				unsetStartTime();
				return;
			case 3:
				unsetStacktrace();
				return;
			case 4:
				unsetUserId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetService();
			case 1:
				return isSetMethod();
			case 2:
				return isSetStartTime();
			case 3:
				return isSetStacktrace();
			case 4:
				return isSetUserId();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (service: ");
		if ((ALL_FLAGS & SERVICE_ESETFLAG) != 0) result.append(service); else result.append("<unset>");
		result.append(", method: ");
		if ((ALL_FLAGS & METHOD_ESETFLAG) != 0) result.append(method); else result.append("<unset>");
		result.append(", startTime: ");
		if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>");
		result.append(", stacktrace: ");
		if ((ALL_FLAGS & STACKTRACE_ESETFLAG) != 0) result.append(stacktrace); else result.append("<unset>");
		result.append(", userId: ");
		if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ActiveServiceDTOImpl
