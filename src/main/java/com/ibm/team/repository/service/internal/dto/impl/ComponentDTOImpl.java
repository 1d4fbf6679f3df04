package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;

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
 * An implementation of the model object '<em><b>Component DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentDTOImpl#getServices <em>Services</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentDTOImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentDTOImpl#getModelURI <em>Model URI</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ComponentDTOImpl#getExtensionServices <em>Extension Services</em>}</li>
 * </ul>
 * </p>
 */
public class ComponentDTOImpl extends EObjectImpl implements ComponentDTO {
	/**
	 * Bit flags recording which attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getServices() <em>Services</em>}' reference list.
	 * @see #getServices()
	 */
	protected EList services;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * Flag bit in ALL_FLAGS marking the Id attribute as set.
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * Flag bit in ALL_FLAGS marking the Name attribute as set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getModelURI() <em>Model URI</em>}' attribute.
	 * @see #getModelURI()
	 */
	protected static final String MODEL_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getModelURI() <em>Model URI</em>}' attribute.
	 * @see #getModelURI()
	 */
	protected String modelURI = MODEL_URI_EDEFAULT;

	/**
	 * Flag bit in ALL_FLAGS marking the Model URI attribute as set.
	 */
	protected static final int MODEL_URI_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getExtensionServices() <em>Extension Services</em>}' reference list.
	 * @see #getExtensionServices()
	 */
	protected EList extensionServices;

	/**
	 * Instances are made through the package factory rather than directly; all attributes start
	 * unset, with ALL_FLAGS at 0 and both lists null.
	 */
	protected ComponentDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_DTO;
	}

	public List getServices() {
		if (services == null) {
			// Created lazily on first access, so an untouched component holds no list at all;
			// feature ID 0 must match the services case in eGet, eSet, eUnset and eIsSet.
			services = new EObjectResolvingEList.Unsettable(ServiceDTO.class, this, 0);
		}
		return services;
	}

	public void unsetServices() {
		// A null list has never been created and therefore was never set, so there is nothing to
		// unset.
		if (services != null) ((InternalEList.Unsettable) services).unset();
	}

	public boolean isSetServices() {
		// Being set is tracked by the list itself, not by ALL_FLAGS; an empty list that was
		// explicitly cleared can still report true.
		return services != null && ((InternalEList.Unsettable) services).isSet();
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The flag is read before it is set so the notification can report whether the attribute
		// was unset until now; setting null still marks Id as set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		// Captured before the flag is cleared so the UNSET notification says whether there was a
		// set value to remove.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// Same rule as setId: the old set state is read before the Name flag bit is turned on.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getModelURI() {
		return modelURI;
	}

	public void setModelURI(String newModelURI) {
		String oldModelURI = modelURI;
		modelURI = newModelURI;
		// Same rule as setId, using the Model URI flag bit; a null value still counts as set.
		boolean oldModelURIESet = (ALL_FLAGS & MODEL_URI_ESETFLAG) != 0;
		ALL_FLAGS |= MODEL_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldModelURI, modelURI, !oldModelURIESet));
	}

	public void unsetModelURI() {
		String oldModelURI = modelURI;
		boolean oldModelURIESet = (ALL_FLAGS & MODEL_URI_ESETFLAG) != 0;
		modelURI = MODEL_URI_EDEFAULT;
		ALL_FLAGS &= ~MODEL_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldModelURI, MODEL_URI_EDEFAULT, oldModelURIESet));
	}

	public boolean isSetModelURI() {
		return (ALL_FLAGS & MODEL_URI_ESETFLAG) != 0;
	}

	public List getExtensionServices() {
		if (extensionServices == null) {
			// Feature ID 4 must match the extensionServices case in the reflective methods.
			extensionServices = new EObjectResolvingEList.Unsettable(ExtensionServiceDTO.class, this, 4);
		}
		return extensionServices;
	}

	public void unsetExtensionServices() {
		// A null list has never been created, so unsetting it does nothing.
		if (extensionServices != null) ((InternalEList.Unsettable) extensionServices).unset();
	}

	public boolean isSetExtensionServices() {
		return extensionServices != null && ((InternalEList.Unsettable) extensionServices).isSet();
	}

	// Feature IDs: 0 services, 1 id, 2 name, 3 modelURI, 4 extensionServices
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getServices();
			case 1:
				return getId();
			case 2:
				return getName();
			case 3:
				return getModelURI();
			case 4:
				return getExtensionServices();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// A reflective set replaces the list contents: it clears first, then adds
				// everything from newValue, which must be a Collection; null input fails in addAll
				// after the list has already been cleared.
				getServices().clear();
				getServices().addAll((Collection) newValue);
				return;
			case 1:
				setId((String) newValue);
				return;
			case 2:
				setName((String) newValue);
				return;
			case 3:
				setModelURI((String) newValue);
				return;
			case 4:
				getExtensionServices().clear();
				getExtensionServices().addAll((Collection) newValue);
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
				unsetId();
				return;
			case 2:
				unsetName();
				return;
			case 3:
				unsetModelURI();
				return;
			case 4:
				unsetExtensionServices();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetServices();
			case 1:
				return isSetId();
			case 2:
				return isSetName();
			case 3:
				return isSetModelURI();
			case 4:
				return isSetExtensionServices();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// The set flag decides the output rather than a null check, so an attribute explicitly set
		// to null prints "null" while one that was never set prints "<unset>".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", modelURI: ");
		if ((ALL_FLAGS & MODEL_URI_ESETFLAG) != 0)
			result.append(modelURI);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ComponentDTOImpl
