package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.Map;

/**
 * The full state of a repository item.
 */
public interface Item extends ItemHandle, IItem {

    /**
     * Returns the value of the named property (structural feature).
     *
     * @param propertyName the property name
     * @return the value
     * @throws IllegalArgumentException if the item has no such property
     */
    Object getPropertyValue(String propertyName);

    /**
     * Prepares a newly constructed item to be saved: gives it a new item id if it has none and
     * makes it a working copy.
     */
    void initNew();

    /**
     * Sets a string extension.
     *
     * @param key the key
     * @param value the value, or <code>null</code> to remove the extension
     */
    void setStringExtension(String key, String value);

    /** @return the id of the context that controls read access */
    UUID getContextId();

    /** @param value the id of the context that controls read access */
    void setContextId(UUID value);

    /** @return the time this state was saved */
    Timestamp getModified();

    /** @param value the time this state was saved */
    void setModified(Timestamp value);

    /** @return whether the time this state was saved is set */
    boolean isSetModified();

    /** @return the contributor who saved this state */
    IContributorHandle getModifiedBy();

    /** @param value the contributor who saved this state */
    void setModifiedBy(IContributorHandle value);

    /** @return whether this is a working copy */
    boolean isWorkingCopy();

    /** @param value whether this is a working copy */
    void setWorkingCopy(boolean value);

    /** @return whether all properties are present (partially fetched items are not complete) */
    boolean isComplete();

    /** @param value whether all properties are present (partially fetched items are not complete) */
    void setComplete(boolean value);

    /** @return the string extensions, by key */
    Map<String, String> getStringExtensions();
}
