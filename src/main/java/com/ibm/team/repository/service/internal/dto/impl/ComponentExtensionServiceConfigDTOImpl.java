/*
 * Keeps two unsettable, proxy-resolving references, an extension service and a service
 * configuration, as an EMF model object whose feature IDs follow those inherited from its
 * superclass. Each reference pairs a field with a bit in ALL_FLAGS, so a reference set to null
 * differs from one never set. Typed accessors update the field and bit and, when adapters listen,
 * send SET, UNSET or RESOLVE notifications. The reflective eGet, eSet, eUnset and eIsSet methods
 * shift the incoming ID by EOFFSET_CORRECTION, dispatch to those accessors, and pass unknown IDs
 * to the superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Component Extension Service Config DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentExtensionServiceConfigDTOImpl#getService <em>Service</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentExtensionServiceConfigDTOImpl#getConfig <em>Config</em>}</li>
 * </ul>
 * </p>
 */
public class ComponentExtensionServiceConfigDTOImpl extends HelperImpl implements ComponentExtensionServiceConfigDTO {
	/**
	 * Bit flags recording which references have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getService() <em>Service</em>}' reference.
	 * @see #getService()
	 */
	protected ExtensionServiceDTO service;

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
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO.getFeatureID(DtoPackage.Literals.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE) - 1;

	protected ComponentExtensionServiceConfigDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO;
	}

	/**
	 * If the cached reference is a proxy, eResolveProxy's result replaces it in the field, so the
	 * resolution is stored and later calls return that result directly.
	 */
	public ExtensionServiceDTO getService() {
		if (service != null && ((EObject) service).eIsProxy()) {
			InternalEObject oldService = (InternalEObject) service;
			service = (ExtensionServiceDTO) eResolveProxy(oldService);
			// RESOLVE is sent only when resolution returned a different object than the proxy.
			if (service != oldService) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldService, service));
			}
		}
		return service;
	}

	/**
	 * Returns the field as it is, proxy or not; eGet calls it when resolve is false.
	 */
	public ExtensionServiceDTO basicGetService() {
		return service;
	}

	public void setService(ExtensionServiceDTO newService) {
		ExtensionServiceDTO oldService = service;
		service = newService;
		// The old set-state is read before the bit is turned on, so the notification flags a
		// set-state change only on the first set after construction or after an unset; setting
		// null still counts as set.
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldService, service, !oldServiceESet));
	}

	public void unsetService() {
		ExtensionServiceDTO oldService = service;
		// Captured before clearing, so the UNSET notification reports a change of set-state only
		// if the reference had been set.
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		service = null;
		ALL_FLAGS &= ~SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldService, null, oldServiceESet));
	}

	public boolean isSetService() {
		return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
	}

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
		// Subtracting EOFFSET_CORRECTION maps this class's absolute IDs back to 1 and 2: if the
		// service feature ID were 4, the offset would be 3, and ID 5 would land in case 2, the
		// config.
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
	 * A null value passes the cast and leaves the reference set to null; a value of another type
	 * throws ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setService((ExtensionServiceDTO) newValue);
				return;
			case 2:
				setConfig((ServiceConfigurationDTO) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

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

	/**
	 * Answers from the flag bits, not from whether the field is non-null.
	 */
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
	 * Takes a feature ID given for the ComponentExtensionServiceConfigDTO interface; since the
	 * offset is subtracted and then added back, accepted IDs come back unchanged and any other ID
	 * gives -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ComponentExtensionServiceConfigDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //ComponentExtensionServiceConfigDTOImpl
