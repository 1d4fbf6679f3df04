package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * A record of a change, shown in feeds.
 */
public interface ChangeEvent extends SimpleItem, ChangeEventHandle, IChangeEvent {

    /**
     * Returns the time after which the event is deleted.
     *
     * @return the expiration time, or <code>null</code>
     */
    Timestamp getEventExpiration();

    /** @return the changed item */
    IItemHandle getItem();

    /** @param value the changed item */
    void setItem(IItemHandle value);

    /** @return the title */
    String getTitle();

    /** @param value the title */
    void setTitle(String value);

    /** @return the description */
    String getDescription();

    /** @param value the description */
    void setDescription(String value);

    /** @return the category */
    String getCategory();

    /** @param value the category */
    void setCategory(String value);

    /** @return the namespace URI of the owning component */
    String getOwnerNamespace();

    /** @param value the namespace URI of the owning component */
    void setOwnerNamespace(String value);

    /** @return the time of the change */
    Timestamp getTime();

    /** @param value the time of the change */
    void setTime(Timestamp value);

    /** @return the time after which the event is deleted */
    Timestamp getExpiration();

    /** @param value the time after which the event is deleted */
    void setExpiration(Timestamp value);

    /** @return the author */
    IContributorHandle getAuthor();

    /** @param value the author */
    void setAuthor(IContributorHandle value);

    /** @return the contributors involved */
    List getContributors();
}
