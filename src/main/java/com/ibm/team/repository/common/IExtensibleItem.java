package com.ibm.team.repository.common;

/**
 * An item that can carry extension properties, keyed by name.
 */
public interface IExtensibleItem extends IItem {

    /**
     * Sets a string valued extension property.
     *
     * @param key the extension key
     * @param value the value
     */
    void setStringExtension(String key, String value);
}
