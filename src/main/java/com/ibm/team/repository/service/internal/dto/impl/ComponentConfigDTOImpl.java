package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Component Config DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentConfigDTOImpl#getExtensionServices <em>Extension Services</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentConfigDTOImpl#getServices <em>Services</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentConfigDTOImpl#getComponentInfo <em>Component Info</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ComponentConfigDTOImpl extends HelperImpl implements ComponentConfigDTO {
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getExtensionServices() <em>Extension Services</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getExtensionServices()
	 * @generated
	 * @ordered
	 */
	protected EList extensionServices;

	/**
	 * The cached value of the '{@link #getServices() <em>Services</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getServices()
	 * @generated
	 * @ordered
	 */
	protected EList services;

	/**
	 * The cached value of the '{@link #getComponentInfo() <em>Component Info</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComponentInfo()
	 * @generated
	 * @ordered
	 */
	protected ComponentDTO componentInfo;

	protected static final int COMPONENT_INFO_ESETFLAG = 1 << 1;

	// Shift between the local feature IDs (1..3) and the IDs in the EClass, which also holds the inherited features
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.COMPONENT_CONFIG_DTO.getFeatureID(DtoPackage.Literals.COMPONENT_CONFIG_DTO__EXTENSION_SERVICES) - 1;

	protected ComponentConfigDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_CONFIG_DTO;
	}

	public List getExtensionServices() {
		if (extensionServices == null) {
			extensionServices = new EObjectResolvingEList.Unsettable(ComponentExtensionServiceConfigDTO.class, this, 1 + EOFFSET_CORRECTION);
		}
		return extensionServices;
	}

	public void unsetExtensionServices() {
		if (extensionServices != null) ((InternalEList.Unsettable)extensionServices).unset();
	}

	public boolean isSetExtensionServices() {
		return extensionServices != null && ((InternalEList.Unsettable)extensionServices).isSet();
	}

	public List getServices() {
		if (services == null) {
			services = new EObjectResolvingEList.Unsettable(ComponentServiceConfigDTO.class, this, 2 + EOFFSET_CORRECTION);
		}
		return services;
	}

	public void unsetServices() {
		if (services != null) ((InternalEList.Unsettable)services).unset();
	}

	public boolean isSetServices() {
		return services != null && ((InternalEList.Unsettable)services).isSet();
	}

	public ComponentDTO getComponentInfo() {
		if (componentInfo != null && ((EObject)componentInfo).eIsProxy()) {
			InternalEObject oldComponentInfo = (InternalEObject)componentInfo;
			componentInfo = (ComponentDTO)eResolveProxy(oldComponentInfo);
			if (componentInfo != oldComponentInfo) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3 + EOFFSET_CORRECTION, oldComponentInfo, componentInfo));
			}
		}
		return componentInfo;
	}

	public ComponentDTO basicGetComponentInfo() {
		return componentInfo;
	}

	public void setComponentInfo(ComponentDTO newComponentInfo) {
		ComponentDTO oldComponentInfo = componentInfo;
		componentInfo = newComponentInfo;
		boolean oldComponentInfoESet = (ALL_FLAGS & COMPONENT_INFO_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldComponentInfo, componentInfo, !oldComponentInfoESet));
	}

	public void unsetComponentInfo() {
		ComponentDTO oldComponentInfo = componentInfo;
		boolean oldComponentInfoESet = (ALL_FLAGS & COMPONENT_INFO_ESETFLAG) != 0;
		componentInfo = null;
		ALL_FLAGS &= ~COMPONENT_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldComponentInfo, null, oldComponentInfoESet));
	}

	public boolean isSetComponentInfo() {
		return (ALL_FLAGS & COMPONENT_INFO_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getExtensionServices();
			case 2:
				return getServices();
			case 3:
				if (resolve) return getComponentInfo();
				return basicGetComponentInfo();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				getExtensionServices().clear();
				getExtensionServices().addAll((Collection)newValue);
				return;
			case 2:
				getServices().clear();
				getServices().addAll((Collection)newValue);
				return;
			case 3:
				setComponentInfo((ComponentDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetExtensionServices();
				return;
			case 2:
				unsetServices();
				return;
			case 3:
				unsetComponentInfo();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetExtensionServices();
			case 2:
				return isSetServices();
			case 3:
				return isSetComponentInfo();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ComponentConfigDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} // ComponentConfigDTOImpl
