/*
 * Holds the eight attributes of one configuration property as an EMF model object: five strings
 * (display name, name, default value, override value, description) and three enum values (access
 * policy, update policy, property type). Each attribute keeps a cached field plus one bit in the
 * shared ALL_FLAGS int, so "explicitly set" is tracked apart from the value and an attribute set
 * to its default still counts as set. The setters and unsetters change the field and its bit, then
 * build a notification only when eNotificationRequired() reports that one is needed. The
 * reflective eGet, eSet, eUnset and eIsSet methods map DtoPackage feature IDs onto these typed
 * accessors and pass any other ID to EObjectImpl. toString reads the same flag bits to decide
 * whether each value or "<unset>" is printed.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.AccessPolicy;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Configuration Property DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getDisplayName <em>Display Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getDefaultValue <em>Default Value</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getOverrideValue <em>Override Value</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getAccessPolicy <em>Access Policy</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getUpdatePolicy <em>Update Policy</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ConfigurationPropertyDTOImpl#getPropertyType <em>Property Type</em>}</li>
 * </ul>
 * </p>
 */
public class ConfigurationPropertyDTOImpl extends EObjectImpl implements ConfigurationPropertyDTO {
	/**
	 * A bit field representing which flags are set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
	protected static final String DISPLAY_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
	protected String displayName = DISPLAY_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Display Name attribute has been set.
	 */
	protected static final int DISPLAY_NAME_ESETFLAG = 1 << 0;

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
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getDefaultValue() <em>Default Value</em>}' attribute.
	 * @see #getDefaultValue()
	 */
	protected static final String DEFAULT_VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDefaultValue() <em>Default Value</em>}' attribute.
	 * @see #getDefaultValue()
	 */
	protected String defaultValue = DEFAULT_VALUE_EDEFAULT;

	/**
	 * The flag representing whether the Default Value attribute has been set.
	 */
	protected static final int DEFAULT_VALUE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getOverrideValue() <em>Override Value</em>}' attribute.
	 * @see #getOverrideValue()
	 */
	protected static final String OVERRIDE_VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOverrideValue() <em>Override Value</em>}' attribute.
	 * @see #getOverrideValue()
	 */
	protected String overrideValue = OVERRIDE_VALUE_EDEFAULT;

	/**
	 * The flag representing whether the Override Value attribute has been set.
	 */
	protected static final int OVERRIDE_VALUE_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getAccessPolicy() <em>Access Policy</em>}' attribute.
	 * @see #getAccessPolicy()
	 */
	protected static final AccessPolicy ACCESS_POLICY_EDEFAULT = AccessPolicy.OPEN_LITERAL;

	/**
	 * The cached value of the '{@link #getAccessPolicy() <em>Access Policy</em>}' attribute.
	 * @see #getAccessPolicy()
	 */
	protected AccessPolicy accessPolicy = ACCESS_POLICY_EDEFAULT;

	/**
	 * The flag representing whether the Access Policy attribute has been set.
	 */
	protected static final int ACCESS_POLICY_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getUpdatePolicy() <em>Update Policy</em>}' attribute.
	 * @see #getUpdatePolicy()
	 */
	protected static final UpdatePolicy UPDATE_POLICY_EDEFAULT = UpdatePolicy.NO_RESTART_LITERAL;

	/**
	 * The cached value of the '{@link #getUpdatePolicy() <em>Update Policy</em>}' attribute.
	 * @see #getUpdatePolicy()
	 */
	protected UpdatePolicy updatePolicy = UPDATE_POLICY_EDEFAULT;

	/**
	 * The flag representing whether the Update Policy attribute has been set.
	 */
	protected static final int UPDATE_POLICY_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getPropertyType() <em>Property Type</em>}' attribute.
	 * @see #getPropertyType()
	 */
	protected static final PropertyType PROPERTY_TYPE_EDEFAULT = PropertyType.STRING_LITERAL;

	/**
	 * The cached value of the '{@link #getPropertyType() <em>Property Type</em>}' attribute.
	 * @see #getPropertyType()
	 */
	protected PropertyType propertyType = PROPERTY_TYPE_EDEFAULT;

	/**
	 * The flag representing whether the Property Type attribute has been set.
	 */
	protected static final int PROPERTY_TYPE_ESETFLAG = 1 << 7;

	/**
	 * Protected, so only this package and subclasses can construct it. A new instance holds every
	 * EDEFAULT value with ALL_FLAGS at 0, so all eight isSet methods return false until a setter
	 * runs.
	 */
	protected ConfigurationPropertyDTOImpl() {
		super();
	}

	/**
	 * EObjectImpl falls back to this EClass when no other class has been assigned to the instance,
	 * and the feature IDs used in the reflective methods below belong to this class.
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.CONFIGURATION_PROPERTY_DTO;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Stores the value as given, including null or a value equal to the current one, and always
	 * marks the attribute as set. A setDisplayName(null) therefore leaves getDisplayName() null,
	 * the same as when unset, but isSetDisplayName() then returns true.
	 */
	public void setDisplayName(String newDisplayName) {
		String oldDisplayName = displayName;
		displayName = newDisplayName;
		// The old flag must be read before the bit is ORed in on the next line; reversed, it would
		// always be true. Example: with ALL_FLAGS at 0, the first call reads false, ALL_FLAGS
		// becomes 1, and the notification's set-change argument is true; a second call reads true
		// and passes false.
		boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
		// The notification is built only when eNotificationRequired() is true, so an object with
		// no listeners pays nothing. The last argument tells listeners whether the set state
		// itself changed, not just the value.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME, oldDisplayName, displayName, !oldDisplayNameESet));
	}

	/**
	 * Restores the null default and clears the bit. Calling it on an attribute that was never set
	 * still sends an UNSET notification when one is required, with the set-change argument false
	 * because the old flag was clear.
	 */
	public void unsetDisplayName() {
		String oldDisplayName = displayName;
		boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
		displayName = DISPLAY_NAME_EDEFAULT;
		// ANDing with the complement clears only bit 0, so the set state of the other seven
		// attributes is kept.
		ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME, oldDisplayName, DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
	}

	/**
	 * The only way to tell an explicit null from never set, since getDisplayName() returns null in
	 * both cases.
	 */
	public boolean isSetDisplayName() {
		return (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same pattern as the display name, using bit 1 (value 2). Example: setting display name and
	 * then name leaves ALL_FLAGS at 1 | 2 = 3.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__NAME, oldName, name, !oldNameESet));
	}

	/**
	 * Clears bit 1 only; the old flag is captured before the clear so the notification can report
	 * whether the name was set before this call.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Bit 2 (value 4) tracks this attribute. Null is stored as given and still counts as set.
	 */
	public void setDefaultValue(String newDefaultValue) {
		String oldDefaultValue = defaultValue;
		defaultValue = newDefaultValue;
		boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE, oldDefaultValue, defaultValue, !oldDefaultValueESet));
	}

	/**
	 * Resets to the null default and clears bit 2; the notification's set-change argument is true
	 * only if the value had been set.
	 */
	public void unsetDefaultValue() {
		String oldDefaultValue = defaultValue;
		boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
		defaultValue = DEFAULT_VALUE_EDEFAULT;
		ALL_FLAGS &= ~DEFAULT_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE, oldDefaultValue, DEFAULT_VALUE_EDEFAULT, oldDefaultValueESet));
	}

	public boolean isSetDefaultValue() {
		return (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
	}

	public String getOverrideValue() {
		return overrideValue;
	}

	/**
	 * Bit 3 (value 8). This field is independent of the default value: neither setter reads or
	 * changes the other field.
	 */
	public void setOverrideValue(String newOverrideValue) {
		String oldOverrideValue = overrideValue;
		overrideValue = newOverrideValue;
		boolean oldOverrideValueESet = (ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= OVERRIDE_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE, oldOverrideValue, overrideValue, !oldOverrideValueESet));
	}

	/**
	 * Resets only the override value and bit 3; the default value field and its flag stay as they
	 * are.
	 */
	public void unsetOverrideValue() {
		String oldOverrideValue = overrideValue;
		boolean oldOverrideValueESet = (ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0;
		overrideValue = OVERRIDE_VALUE_EDEFAULT;
		ALL_FLAGS &= ~OVERRIDE_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE, oldOverrideValue, OVERRIDE_VALUE_EDEFAULT, oldOverrideValueESet));
	}

	public boolean isSetOverrideValue() {
		return (ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Bit 4 (value 16); same set-and-notify sequence as the other string attributes.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__DESCRIPTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * Returns the description to null and clears bit 4, notifying with the previous value as the
	 * old value.
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__DESCRIPTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public AccessPolicy getAccessPolicy() {
		return accessPolicy;
	}

	/**
	 * Unlike the string setters, a null argument is replaced with OPEN_LITERAL before being
	 * stored, so getAccessPolicy() never returns null. The flag is still set, so
	 * setAccessPolicy(null) makes isSetAccessPolicy() true while the value matches the unset
	 * state.
	 */
	public void setAccessPolicy(AccessPolicy newAccessPolicy) {
		AccessPolicy oldAccessPolicy = accessPolicy;
		// The notification's new value is the substituted one, so listeners see OPEN_LITERAL
		// rather than null when null is passed.
		accessPolicy = newAccessPolicy == null ? ACCESS_POLICY_EDEFAULT : newAccessPolicy;
		boolean oldAccessPolicyESet = (ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0;
		ALL_FLAGS |= ACCESS_POLICY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY, oldAccessPolicy, accessPolicy, !oldAccessPolicyESet));
	}

	/**
	 * Puts back OPEN_LITERAL and clears bit 5 (value 32); the old value in the notification is
	 * whatever policy was held before.
	 */
	public void unsetAccessPolicy() {
		AccessPolicy oldAccessPolicy = accessPolicy;
		boolean oldAccessPolicyESet = (ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0;
		accessPolicy = ACCESS_POLICY_EDEFAULT;
		ALL_FLAGS &= ~ACCESS_POLICY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY, oldAccessPolicy, ACCESS_POLICY_EDEFAULT, oldAccessPolicyESet));
	}

	public boolean isSetAccessPolicy() {
		return (ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0;
	}

	public UpdatePolicy getUpdatePolicy() {
		return updatePolicy;
	}

	/**
	 * A null argument becomes NO_RESTART_LITERAL, and bit 6 (value 64) is set in either case.
	 */
	public void setUpdatePolicy(UpdatePolicy newUpdatePolicy) {
		UpdatePolicy oldUpdatePolicy = updatePolicy;
		updatePolicy = newUpdatePolicy == null ? UPDATE_POLICY_EDEFAULT : newUpdatePolicy;
		boolean oldUpdatePolicyESet = (ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0;
		ALL_FLAGS |= UPDATE_POLICY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY, oldUpdatePolicy, updatePolicy, !oldUpdatePolicyESet));
	}

	/**
	 * Restores NO_RESTART_LITERAL and clears bit 6 only.
	 */
	public void unsetUpdatePolicy() {
		UpdatePolicy oldUpdatePolicy = updatePolicy;
		boolean oldUpdatePolicyESet = (ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0;
		updatePolicy = UPDATE_POLICY_EDEFAULT;
		ALL_FLAGS &= ~UPDATE_POLICY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY, oldUpdatePolicy, UPDATE_POLICY_EDEFAULT, oldUpdatePolicyESet));
	}

	public boolean isSetUpdatePolicy() {
		return (ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0;
	}

	public PropertyType getPropertyType() {
		return propertyType;
	}

	/**
	 * A null argument becomes STRING_LITERAL. Bit 7 (value 128) is the highest flag used, so all
	 * eight fit in the low byte of ALL_FLAGS; with every attribute set it holds 255. Example: name
	 * plus property type set gives 2 | 128 = 130.
	 */
	public void setPropertyType(PropertyType newPropertyType) {
		PropertyType oldPropertyType = propertyType;
		propertyType = newPropertyType == null ? PROPERTY_TYPE_EDEFAULT : newPropertyType;
		boolean oldPropertyTypeESet = (ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= PROPERTY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE, oldPropertyType, propertyType, !oldPropertyTypeESet));
	}

	/**
	 * Restores STRING_LITERAL and clears bit 7; a later isSetPropertyType() returns false even
	 * though getPropertyType() keeps returning a non-null value.
	 */
	public void unsetPropertyType() {
		PropertyType oldPropertyType = propertyType;
		boolean oldPropertyTypeESet = (ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0;
		propertyType = PROPERTY_TYPE_EDEFAULT;
		ALL_FLAGS &= ~PROPERTY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE, oldPropertyType, PROPERTY_TYPE_EDEFAULT, oldPropertyTypeESet));
	}

	public boolean isSetPropertyType() {
		return (ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0;
	}

	/**
	 * Each known feature ID returns the typed getter's result. Since all eight features are
	 * attributes, resolve and coreType only matter for IDs handed on to the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME:
				return getDisplayName();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__NAME:
				return getName();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE:
				return getDefaultValue();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE:
				return getOverrideValue();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DESCRIPTION:
				return getDescription();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY:
				return getAccessPolicy();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY:
				return getUpdatePolicy();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE:
				return getPropertyType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The value is cast to the feature's type, so a value of the wrong type throws
	 * ClassCastException before any field changes. A null casts without error and reaches the
	 * setter, which for the three enum features stores the default literal.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME:
				setDisplayName((String)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__NAME:
				setName((String)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE:
				setDefaultValue((String)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE:
				setOverrideValue((String)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY:
				setAccessPolicy((AccessPolicy)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY:
				setUpdatePolicy((UpdatePolicy)newValue);
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE:
				setPropertyType((PropertyType)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Delegates to the typed unset methods, so reflective unsets reset values, clear the same flag
	 * bits and send the same notifications as direct calls.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME:
				unsetDisplayName();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__NAME:
				unsetName();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE:
				unsetDefaultValue();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE:
				unsetOverrideValue();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DESCRIPTION:
				unsetDescription();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY:
				unsetAccessPolicy();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY:
				unsetUpdatePolicy();
				return;
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE:
				unsetPropertyType();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the flag bits, not a comparison with the default. An attribute explicitly set to its
	 * default value, or set to null, still answers true here.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME:
				return isSetDisplayName();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__NAME:
				return isSetName();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE:
				return isSetDefaultValue();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE:
				return isSetOverrideValue();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__DESCRIPTION:
				return isSetDescription();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY:
				return isSetAccessPolicy();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY:
				return isSetUpdatePolicy();
			case DtoPackage.CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE:
				return isSetPropertyType();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Appends each attribute in the fixed order below, choosing between value and "<unset>" by
	 * flag bit. An explicitly set null prints as "null", which tells it apart from "<unset>".
	 */
	@Override
	public String toString() {
		// Proxies get only the superclass text, without the attribute list.
		if (eIsProxy()) return super.toString();

		// Starts from the superclass text and appends one "name: value" pair per attribute inside
		// parentheses, e.g. "(displayName: <unset>, name: port, ...)" when only the name has been
		// set to "port".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (displayName: ");
		if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0) result.append(displayName); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", defaultValue: ");
		if ((ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0) result.append(defaultValue); else result.append("<unset>");
		result.append(", overrideValue: ");
		if ((ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0) result.append(overrideValue); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", accessPolicy: ");
		// Enum attributes are appended through their own toString, so the printed text is whatever
		// that literal's toString returns.
		if ((ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0) result.append(accessPolicy); else result.append("<unset>");
		result.append(", updatePolicy: ");
		if ((ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0) result.append(updatePolicy); else result.append("<unset>");
		result.append(", propertyType: ");
		if ((ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0) result.append(propertyType); else result.append("<unset>");
		// The closing parenthesis is appended after all eight pairs, and the result is built into
		// a string only once, at the end.
		result.append(')');
		return result.toString();
	}

} // ConfigurationPropertyDTOImpl
