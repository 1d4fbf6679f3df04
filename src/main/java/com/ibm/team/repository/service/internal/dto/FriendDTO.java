/*
 * Holds a title, a root services URL, an OAuth consumer key and secret, an internal flag and an
 * id, each with get, set, unset and isSet accessors.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface FriendDTO extends Helper {
	String getTitle();
	void setTitle(String title);
	void unsetTitle();
	boolean isSetTitle();

	String getRootServicesURL();
	void setRootServicesURL(String rootServicesURL);
	void unsetRootServicesURL();
	boolean isSetRootServicesURL();

	String getOAuthConsumerKey();
	void setOAuthConsumerKey(String consumerKey);
	void unsetOAuthConsumerKey();
	boolean isSetOAuthConsumerKey();

	/**
	 * isInternal returns a primitive, so it cannot show by itself whether the flag was ever set.
	 * isSetInternal answers that question.
	 */
	boolean isInternal();
	void setInternal(boolean internal);
	void unsetInternal();
    boolean isSetInternal();


	String getId();
	void setId(String id);
	void unsetId();
	boolean isSetId();

	String getOAuthConsumerSecret();
	void setOAuthConsumerSecret(String oAuthConsumerSecret);
	void unsetOAuthConsumerSecret();
	boolean isSetOAuthConsumerSecret();



}
