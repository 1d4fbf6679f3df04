package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceVisibility;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Service DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getInterfaceName <em>Interface Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getVisibililty <em>Visibililty</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getImplementationClassName <em>Implementation Class Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getAliasName <em>Alias Name</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ServiceDTOImpl extends EObjectImpl implements ServiceDTO {
	/**
	 * Bit flags recording which attributes have been explicitly set.
	 * Set by the setXXX methods and cleared by the unsetXXX methods.
	 * 
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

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
	protected static final int INTERFACE_NAME_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getVisibililty() <em>Visibililty</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getVisibililty()
	 * @generated
	 * @ordered
	 */
	protected static final ServiceVisibility VISIBILILTY_EDEFAULT = ServiceVisibility.LOCAL_LITERAL;

	/**
	 * The cached value of the '{@link #getVisibililty() <em>Visibililty</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getVisibililty()
	 * @generated
	 * @ordered
	 */
	protected ServiceVisibility visibililty = VISIBILILTY_EDEFAULT;

	/**
	 * The flag indicating whether the visibililty attribute has been set.
	 * @see #isSetVisibililty()
	 * @generated NOT
	 */
	protected static final int VISIBILILTY_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getImplementationClassName() <em>Implementation Class Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getImplementationClassName()
	 * @generated
	 * @ordered
	 */
	protected static final String IMPLEMENTATION_CLASS_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getImplementationClassName() <em>Implementation Class Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getImplementationClassName()
	 * @generated
	 * @ordered
	 */
	protected String implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;

	/**
	 * The flag indicating whether the implementationClassName attribute has been set.
	 * @see #isSetImplementationClassName()
	 * @generated NOT
	 */
	protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getAliasName() <em>Alias Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAliasName()
	 * @generated
	 * @ordered
	 */
	protected static final String ALIAS_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAliasName() <em>Alias Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAliasName()
	 * @generated
	 * @ordered
	 */
	protected String aliasName = ALIAS_NAME_EDEFAULT;

	/**
	 * The flag indicating whether the aliasName attribute has been set.
	 * @see #isSetAliasName()
	 * @generated NOT
	 */
	protected static final int ALIAS_NAME_ESETFLAG = 8;

	protected ServiceDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.SERVICE_DTO;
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
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SERVICE_DTO__INTERFACE_NAME, oldInterfaceName, interfaceName, !oldInterfaceNameESet));
	}

	public void unsetInterfaceName() {
		String oldInterfaceName = interfaceName;
		boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
		interfaceName = INTERFACE_NAME_EDEFAULT;
		ALL_FLAGS &= ~INTERFACE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SERVICE_DTO__INTERFACE_NAME, oldInterfaceName, INTERFACE_NAME_EDEFAULT, oldInterfaceNameESet));
	}

	public boolean isSetInterfaceName() {
		return (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
	}

	public ServiceVisibility getVisibililty() {
		return visibililty;
	}

	public void setVisibililty(ServiceVisibility newVisibililty) {
		ServiceVisibility oldVisibililty = visibililty;
		visibililty = newVisibililty == null ? VISIBILILTY_EDEFAULT : newVisibililty;
		boolean oldVisibililtyESet = (ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0;
		ALL_FLAGS |= VISIBILILTY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SERVICE_DTO__VISIBILILTY, oldVisibililty, visibililty, !oldVisibililtyESet));
	}

	public void unsetVisibililty() {
		ServiceVisibility oldVisibililty = visibililty;
		boolean oldVisibililtyESet = (ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0;
		visibililty = VISIBILILTY_EDEFAULT;
		ALL_FLAGS &= ~VISIBILILTY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SERVICE_DTO__VISIBILILTY, oldVisibililty, VISIBILILTY_EDEFAULT, oldVisibililtyESet));
	}

	public boolean isSetVisibililty() {
		return (ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0;
	}

	public String getImplementationClassName() {
		return implementationClassName;
	}

	public void setImplementationClassName(String newImplementationClassName) {
		String oldImplementationClassName = implementationClassName;
		implementationClassName = newImplementationClassName;
		boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= IMPLEMENTATION_CLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SERVICE_DTO__IMPLEMENTATION_CLASS_NAME, oldImplementationClassName, implementationClassName, !oldImplementationClassNameESet));
	}

	public void unsetImplementationClassName() {
		String oldImplementationClassName = implementationClassName;
		boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
		implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
		ALL_FLAGS &= ~IMPLEMENTATION_CLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SERVICE_DTO__IMPLEMENTATION_CLASS_NAME, oldImplementationClassName, IMPLEMENTATION_CLASS_NAME_EDEFAULT, oldImplementationClassNameESet));
	}

	public boolean isSetImplementationClassName() {
		return (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String newAliasName) {
		String oldAliasName = aliasName;
		aliasName = newAliasName;
		boolean oldAliasNameESet = (ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= ALIAS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SERVICE_DTO__ALIAS_NAME, oldAliasName, aliasName, !oldAliasNameESet));
	}

	public void unsetAliasName() {
		String oldAliasName = aliasName;
		boolean oldAliasNameESet = (ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0;
		aliasName = ALIAS_NAME_EDEFAULT;
		ALL_FLAGS &= ~ALIAS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SERVICE_DTO__ALIAS_NAME, oldAliasName, ALIAS_NAME_EDEFAULT, oldAliasNameESet));
	}

	public boolean isSetAliasName() {
		return (ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.SERVICE_DTO__INTERFACE_NAME:
				return getInterfaceName();
			case DtoPackage.SERVICE_DTO__VISIBILILTY:
				return getVisibililty();
			case DtoPackage.SERVICE_DTO__IMPLEMENTATION_CLASS_NAME:
				return getImplementationClassName();
			case DtoPackage.SERVICE_DTO__ALIAS_NAME:
				return getAliasName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.SERVICE_DTO__INTERFACE_NAME:
				setInterfaceName((String)newValue);
				return;
			case DtoPackage.SERVICE_DTO__VISIBILILTY:
				setVisibililty((ServiceVisibility)newValue);
				return;
			case DtoPackage.SERVICE_DTO__IMPLEMENTATION_CLASS_NAME:
				setImplementationClassName((String)newValue);
				return;
			case DtoPackage.SERVICE_DTO__ALIAS_NAME:
				setAliasName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.SERVICE_DTO__INTERFACE_NAME:
				unsetInterfaceName();
				return;
			case DtoPackage.SERVICE_DTO__VISIBILILTY:
				unsetVisibililty();
				return;
			case DtoPackage.SERVICE_DTO__IMPLEMENTATION_CLASS_NAME:
				unsetImplementationClassName();
				return;
			case DtoPackage.SERVICE_DTO__ALIAS_NAME:
				unsetAliasName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.SERVICE_DTO__INTERFACE_NAME:
				return isSetInterfaceName();
			case DtoPackage.SERVICE_DTO__VISIBILILTY:
				return isSetVisibililty();
			case DtoPackage.SERVICE_DTO__IMPLEMENTATION_CLASS_NAME:
				return isSetImplementationClassName();
			case DtoPackage.SERVICE_DTO__ALIAS_NAME:
				return isSetAliasName();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (interfaceName: ");
		if ((ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0) result.append(interfaceName); else result.append("<unset>");
		result.append(", visibililty: ");
		if ((ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0) result.append(visibililty); else result.append("<unset>");
		result.append(", implementationClassName: ");
		if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0) result.append(implementationClassName); else result.append("<unset>");
		result.append(", aliasName: ");
		if ((ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0) result.append(aliasName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ServiceDTOImpl
