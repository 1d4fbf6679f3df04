package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Service Configuration DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceConfigurationDTOImpl#getService <em>Service</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceConfigurationDTOImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServiceConfigurationDTOImpl#getImplementationClassName <em>Implementation Class Name</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ServiceConfigurationDTOImpl extends EObjectImpl implements ServiceConfigurationDTO {
	/**
	 * Bit flags recording which attributes have been explicitly set.
	 * Set by the setXXX methods and cleared by the unsetXXX methods.
	 * 
	 * @generated NOT
	 */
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

	/**
	 * The flag indicating whether the service attribute has been set.
	 * @see #isSetService()
	 * @generated NOT
	 */
	protected static final int SERVICE_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProperties()
	 * @generated
	 * @ordered
	 */
	protected EList properties;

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
	protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 2;

	protected ServiceConfigurationDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.SERVICE_CONFIGURATION_DTO;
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
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SERVICE_CONFIGURATION_DTO__SERVICE, oldService, service, !oldServiceESet));
	}

	public void unsetService() {
		String oldService = service;
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		service = SERVICE_EDEFAULT;
		ALL_FLAGS &= ~SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SERVICE_CONFIGURATION_DTO__SERVICE, oldService, SERVICE_EDEFAULT, oldServiceESet));
	}

	public boolean isSetService() {
		return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
	}

	public List getProperties() {
		if (properties == null) {
			properties = new EObjectResolvingEList.Unsettable(ConfigurationPropertyDTO.class, this, DtoPackage.SERVICE_CONFIGURATION_DTO__PROPERTIES);
		}
		return properties;
	}

	public void unsetProperties() {
		if (properties != null)
			((InternalEList.Unsettable)properties).unset();
	}

	public boolean isSetProperties() {
		return properties != null && ((InternalEList.Unsettable)properties).isSet();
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
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME, oldImplementationClassName, implementationClassName, !oldImplementationClassNameESet));
	}

	public void unsetImplementationClassName() {
		String oldImplementationClassName = implementationClassName;
		boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
		implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
		ALL_FLAGS &= ~IMPLEMENTATION_CLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME, oldImplementationClassName, IMPLEMENTATION_CLASS_NAME_EDEFAULT, oldImplementationClassNameESet));
	}

	public boolean isSetImplementationClassName() {
		return (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.SERVICE_CONFIGURATION_DTO__SERVICE:
				return getService();
			case DtoPackage.SERVICE_CONFIGURATION_DTO__PROPERTIES:
				return getProperties();
			case DtoPackage.SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME:
				return getImplementationClassName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.SERVICE_CONFIGURATION_DTO__SERVICE:
				setService((String)newValue);
				return;
			case DtoPackage.SERVICE_CONFIGURATION_DTO__PROPERTIES:
				getProperties().clear();
				getProperties().addAll((Collection)newValue);
				return;
			case DtoPackage.SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME:
				setImplementationClassName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.SERVICE_CONFIGURATION_DTO__SERVICE:
				unsetService();
				return;
			case DtoPackage.SERVICE_CONFIGURATION_DTO__PROPERTIES:
				unsetProperties();
				return;
			case DtoPackage.SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME:
				unsetImplementationClassName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.SERVICE_CONFIGURATION_DTO__SERVICE:
				return isSetService();
			case DtoPackage.SERVICE_CONFIGURATION_DTO__PROPERTIES:
				return isSetProperties();
			case DtoPackage.SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME:
				return isSetImplementationClassName();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (service: ");
		if ((ALL_FLAGS & SERVICE_ESETFLAG) != 0) result.append(service); else result.append("<unset>");
		result.append(", implementationClassName: ");
		if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0) result.append(implementationClassName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ServiceConfigurationDTOImpl
