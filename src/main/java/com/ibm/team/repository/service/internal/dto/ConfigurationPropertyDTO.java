/*
 * Describes one configuration property by display name, name, default and override values, and
 * description, plus enumerator-typed access policy, update policy and property type. Every field
 * has get, set, unset and isSet, so a caller can test whether a field such as the override value
 * is set, not just read it.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ConfigurationPropertyDTO {
	String getDisplayName();

	void setDisplayName(String value);

	void unsetDisplayName();

	boolean isSetDisplayName();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

    String getDefaultValue();

    void setDefaultValue(String value);

    void unsetDefaultValue();

    boolean isSetDefaultValue();

    String getOverrideValue();

    void setOverrideValue(String value);

    void unsetOverrideValue();

    boolean isSetOverrideValue();

    String getDescription();

    void setDescription(String value);

    void unsetDescription();

    boolean isSetDescription();

    AccessPolicy getAccessPolicy();

    void setAccessPolicy(AccessPolicy value);

    void unsetAccessPolicy();

    boolean isSetAccessPolicy();

    UpdatePolicy getUpdatePolicy();

    void setUpdatePolicy(UpdatePolicy value);

    void unsetUpdatePolicy();

    boolean isSetUpdatePolicy();

    /**
     * Typed with PropertyType, which covers string, integer, long and boolean, while the default
     * and override values themselves stay strings.
     */
    PropertyType getPropertyType();

    void setPropertyType(PropertyType value);

    void unsetPropertyType();

    boolean isSetPropertyType();

}
