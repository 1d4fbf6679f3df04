/*
 * Models, as an EMF object, a pairing of a service with a service configuration through two
 * unsettable references that resolve proxies on demand. Field values and the set bits in ALL_FLAGS
 * together carry the state: a setter stores the value and raises its bit, an unset restores null
 * and clears it, and each sends a notification only when eNotificationRequired reports listeners.
 * Reflective access by feature ID goes through eGet, eSet, eUnset and eIsSet, which remove
 * EOFFSET_CORRECTION so that local numbers 1 and 2 select service and config, and defer any other
 * ID to the superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Component Service Config DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentServiceConfigDTOImpl#getService <em>Service</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentServiceConfigDTOImpl#getConfig <em>Config</em>}</li>
 * </ul>
 * </p>
 */
public class ComponentServiceConfigDTOImpl extends HelperImpl implements ComponentServiceConfigDTO {
	/**
	 * Bit flags recording which references have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getService() <em>Service</em>}' reference.
	 * @see #getService()
	 */
	protected ServiceDTO service;

	/**
	 * Flag bit in ALL_FLAGS marking the Service reference as set.
	 */
	protected static final int SERVICE_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getConfig() <em>Config</em>}' reference.
	 * @see #getConfig()
	 */
	protected ServiceConfigurationDTO config;

	/**
	 * Flag bit in ALL_FLAGS marking the Config reference as set.
	 */
	protected static final int CONFIG_ESETFLAG = 1 << 2;

	/**
	 * Shift from the local feature numbering (service = 1, config = 2) to the actual
	 * feature IDs, which depend on the features inherited from the superclass.
	 */
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.COMPONENT_SERVICE_CONFIG_DTO.getFeatureID(DtoPackage.Literals.COMPONENT_SERVICE_CONFIG_DTO__SERVICE) - 1;

	protected ComponentServiceConfigDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_SERVICE_CONFIG_DTO;
	}

	/**
	 * A proxy in the field is swapped for what eResolveProxy returns, and listeners get RESOLVE
	 * with the old proxy and the new object only when the two differ.
	 */
	public ServiceDTO getService() {
		if (service != null && ((EObject) service).eIsProxy()) {
			InternalEObject oldService = (InternalEObject) service;
			service = (ServiceDTO) eResolveProxy(oldService);
			if (service != oldService) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldService, service));
			}
		}
		return service;
	}

	/**
	 * No resolution happens here, so callers may receive an unresolved proxy.
	 */
	public ServiceDTO basicGetService() {
		return service;
	}

	/**
	 * The old value and old set bit are read before being overwritten, giving the SET notification
	 * both the previous value and whether this is the first set.
	 */
	public void setService(ServiceDTO newService) {
		ServiceDTO oldService = service;
		service = newService;
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldService, service, !oldServiceESet));
	}

	public void unsetService() {
		ServiceDTO oldService = service;
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		// Unset stores null whatever was there, and the flag bit is cleared so isSetService
		// reports false.
		service = null;
		ALL_FLAGS &= ~SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldService, null, oldServiceESet));
	}

	public boolean isSetService() {
		return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
	}

	/**
	 * Works like getService, but RESOLVE is sent under 2 + EOFFSET_CORRECTION.
	 */
	public ServiceConfigurationDTO getConfig() {
		if (config != null && ((EObject) config).eIsProxy()) {
			InternalEObject oldConfig = (InternalEObject) config;
			config = (ServiceConfigurationDTO) eResolveProxy(oldConfig);
			if (config != oldConfig) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldConfig, config));
			}
		}
		return config;
	}

	public ServiceConfigurationDTO basicGetConfig() {
		return config;
	}

	public void setConfig(ServiceConfigurationDTO newConfig) {
		ServiceConfigurationDTO oldConfig = config;
		config = newConfig;
		boolean oldConfigESet = (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldConfig, config, !oldConfigESet));
	}

	public void unsetConfig() {
		ServiceConfigurationDTO oldConfig = config;
		boolean oldConfigESet = (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
		config = null;
		ALL_FLAGS &= ~CONFIG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldConfig, null, oldConfigESet));
	}

	public boolean isSetConfig() {
		return (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If COMPONENT_SERVICE_CONFIG_DTO__SERVICE had feature ID 7, the offset would be 6, so ID
		// 7 gives case 1 and ID 8 gives case 2; the resolve flag then picks between the resolving
		// getter and the basic one.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				if (resolve) return getService();
				return basicGetService();
			case 2:
				if (resolve) return getConfig();
				return basicGetConfig();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casting a mismatched value raises ClassCastException before any state changes; null is
	 * accepted and marks the reference set.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setService((ServiceDTO) newValue);
				return;
			case 2:
				setConfig((ServiceConfigurationDTO) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Delegates to the typed unset methods, which also send the notifications.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetService();
				return;
			case 2:
				unsetConfig();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetService();
			case 2:
				return isSetConfig();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * For the ComponentServiceConfigDTO interface, IDs 1 + offset and 2 + offset are returned
	 * unchanged and anything else gives -1; other base classes go to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ComponentServiceConfigDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //ComponentServiceConfigDTOImpl
