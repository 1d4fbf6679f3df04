/*
 * Holds change event expiration settings. Expiration timestamps are computed by category, by item
 * type, or from the default.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

public interface IInternalChangeEventService {

	/**
	 * The category and the item type are two separate lookup keys, each giving its own Timestamp.
	 */
	public abstract Timestamp changeEventExpirationByCategory(String ChangeEventCategory);
	public abstract Timestamp changeEventExpirationByType(IItemType ChangeEventType);
	public abstract Timestamp changeEventExpirationDefault();

	public abstract java.lang.String getExpirationByType();
	public abstract java.lang.String getExpirationByCategory();
	public abstract java.lang.Integer getExpiration();

	/**
	 * Sets the default number of days together with a category and a string of state expiration
	 * days in one call.
	 */
	public abstract void setExpiration(Integer daysForDefaultExpiration, String changeEventCategory, String daysForStateExpiration);
}
