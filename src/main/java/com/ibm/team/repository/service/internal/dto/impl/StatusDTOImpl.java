package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Status DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.StatusDTOImpl#getMessage <em>Message</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.StatusDTOImpl#getCode <em>Code</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.StatusDTOImpl#getInterfaceName <em>Interface Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.StatusDTOImpl#getStacktrace <em>Stacktrace</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.StatusDTOImpl#getId <em>Id</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class StatusDTOImpl extends EObjectImpl implements StatusDTO {
	/**
	 * Bit flags recording which attributes have been explicitly set.
	 * Set by the setXXX methods and cleared by the unsetXXX methods.
	 * 
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getMessage() <em>Message</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMessage()
	 * @generated
	 * @ordered
	 */
	protected static final String MESSAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMessage()
	 * @generated
	 * @ordered
	 */
	protected String message = MESSAGE_EDEFAULT;

	/**
	 * The flag indicating whether the message attribute has been set.
	 * @see #isSetMessage()
	 * @generated NOT
	 */
	protected static final int MESSAGE_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getCode() <em>Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCode()
	 * @generated
	 * @ordered
	 */
	protected static final StatusCode CODE_EDEFAULT = StatusCode.ERROR_LITERAL;

	/**
	 * The cached value of the '{@link #getCode() <em>Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCode()
	 * @generated
	 * @ordered
	 */
	protected StatusCode code = CODE_EDEFAULT;

	/**
	 * The flag indicating whether the code attribute has been set.
	 * @see #isSetCode()
	 * @generated NOT
	 */
	protected static final int CODE_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getInterfaceName() <em>Interface Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInterfaceName()
	 * @generated
	 * @ordered
	 */
	protected static final String INTERFACE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getInterfaceName() <em>Interface Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInterfaceName()
	 * @generated
	 * @ordered
	 */
	protected String interfaceName = INTERFACE_NAME_EDEFAULT;

	/**
	 * The flag indicating whether the interfaceName attribute has been set.
	 * @see #isSetInterfaceName()
	 * @generated NOT
	 */
	protected static final int INTERFACE_NAME_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getStacktrace() <em>Stacktrace</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStacktrace()
	 * @generated
	 * @ordered
	 */
	protected static final String STACKTRACE_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getStacktrace() <em>Stacktrace</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStacktrace()
	 * @generated
	 * @ordered
	 */
	protected String stacktrace = STACKTRACE_EDEFAULT;

	/**
	 * The flag indicating whether the stacktrace attribute has been set.
	 * @see #isSetStacktrace()
	 * @generated NOT
	 */
	protected static final int STACKTRACE_ESETFLAG = 8;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final long ID_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected long id = ID_EDEFAULT;

	/**
	 * The flag indicating whether the id attribute has been set.
	 * @see #isSetId()
	 * @generated NOT
	 */
	protected static final int ID_ESETFLAG = 16;

	protected StatusDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.STATUS_DTO;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String newMessage) {
		String oldMessage = message;
		message = newMessage;
		boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.STATUS_DTO__MESSAGE, oldMessage, message, !oldMessageESet));
	}

	public void unsetMessage() {
		String oldMessage = message;
		boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
		message = MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.STATUS_DTO__MESSAGE, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
	}

	public boolean isSetMessage() {
		return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
	}

	public StatusCode getCode() {
		return code;
	}

	public void setCode(StatusCode newCode) {
		StatusCode oldCode = code;
		code = newCode == null ? CODE_EDEFAULT : newCode;
		boolean oldCodeESet = (ALL_FLAGS & CODE_ESETFLAG) != 0;
		ALL_FLAGS |= CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.STATUS_DTO__CODE, oldCode, code, !oldCodeESet));
	}

	public void unsetCode() {
		StatusCode oldCode = code;
		boolean oldCodeESet = (ALL_FLAGS & CODE_ESETFLAG) != 0;
		code = CODE_EDEFAULT;
		ALL_FLAGS &= ~CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.STATUS_DTO__CODE, oldCode, CODE_EDEFAULT, oldCodeESet));
	}

	public boolean isSetCode() {
		return (ALL_FLAGS & CODE_ESETFLAG) != 0;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String newInterfaceName) {
		String oldInterfaceName = interfaceName;
		interfaceName = newInterfaceName;
		boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= INTERFACE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.STATUS_DTO__INTERFACE_NAME, oldInterfaceName, interfaceName, !oldInterfaceNameESet));
	}

	public void unsetInterfaceName() {
		String oldInterfaceName = interfaceName;
		boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
		interfaceName = INTERFACE_NAME_EDEFAULT;
		ALL_FLAGS &= ~INTERFACE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.STATUS_DTO__INTERFACE_NAME, oldInterfaceName, INTERFACE_NAME_EDEFAULT, oldInterfaceNameESet));
	}

	public boolean isSetInterfaceName() {
		return (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.STATUS_DTO__STACKTRACE, oldStacktrace, stacktrace, !oldStacktraceESet));
	}

	public void unsetStacktrace() {
		String oldStacktrace = stacktrace;
		boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
		stacktrace = STACKTRACE_EDEFAULT;
		ALL_FLAGS &= ~STACKTRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.STATUS_DTO__STACKTRACE, oldStacktrace, STACKTRACE_EDEFAULT, oldStacktraceESet));
	}

	public boolean isSetStacktrace() {
		return (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long newId) {
		long oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.STATUS_DTO__ID, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		long oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.STATUS_DTO__ID, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.STATUS_DTO__MESSAGE:
				return getMessage();
			case DtoPackage.STATUS_DTO__CODE:
				return getCode();
			case DtoPackage.STATUS_DTO__INTERFACE_NAME:
				return getInterfaceName();
			case DtoPackage.STATUS_DTO__STACKTRACE:
				return getStacktrace();
			case DtoPackage.STATUS_DTO__ID:
				return new Long(getId());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.STATUS_DTO__MESSAGE:
				setMessage((String)newValue);
				return;
			case DtoPackage.STATUS_DTO__CODE:
				setCode((StatusCode)newValue);
				return;
			case DtoPackage.STATUS_DTO__INTERFACE_NAME:
				setInterfaceName((String)newValue);
				return;
			case DtoPackage.STATUS_DTO__STACKTRACE:
				setStacktrace((String)newValue);
				return;
			case DtoPackage.STATUS_DTO__ID:
				setId(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.STATUS_DTO__MESSAGE:
				unsetMessage();
				return;
			case DtoPackage.STATUS_DTO__CODE:
				unsetCode();
				return;
			case DtoPackage.STATUS_DTO__INTERFACE_NAME:
				unsetInterfaceName();
				return;
			case DtoPackage.STATUS_DTO__STACKTRACE:
				unsetStacktrace();
				return;
			case DtoPackage.STATUS_DTO__ID:
				unsetId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.STATUS_DTO__MESSAGE:
				return isSetMessage();
			case DtoPackage.STATUS_DTO__CODE:
				return isSetCode();
			case DtoPackage.STATUS_DTO__INTERFACE_NAME:
				return isSetInterfaceName();
			case DtoPackage.STATUS_DTO__STACKTRACE:
				return isSetStacktrace();
			case DtoPackage.STATUS_DTO__ID:
				return isSetId();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (message: ");
		if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>");
		result.append(", code: ");
		if ((ALL_FLAGS & CODE_ESETFLAG) != 0) result.append(code); else result.append("<unset>");
		result.append(", interfaceName: ");
		if ((ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0) result.append(interfaceName); else result.append("<unset>");
		result.append(", stacktrace: ");
		if ((ALL_FLAGS & STACKTRACE_ESETFLAG) != 0) result.append(stacktrace); else result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	/**
	 * Marks this status as an error and records the throwable's message and stack trace.
	 */
	public void setErrorStatus(Throwable t) {
		setCode(StatusCode.ERROR_LITERAL);
		setMessage(t.getMessage());
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		t.printStackTrace(pWriter);
		pWriter.flush();
		sWriter.flush();
		setStacktrace(sWriter.toString());
	}

} //StatusDTOImpl
