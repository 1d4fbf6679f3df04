/*
 * Describes an OAuth consumer registration by key, name, a trusted flag and a user id, each field
 * offering get, set, unset and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface OAuthConsumerRegistrationDTO extends Helper {
	String getKey();
	void setKey(String key);
	void unsetKey();
	boolean isSetKey();

	boolean isTrusted();
	void setTrusted(boolean trusted);
	void unsetTrusted();
	boolean isSetTrusted();

	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();

	String getUserId();
	void setUserId(String userId);
	void unsetUserId();
	boolean isSetUserId();

}
