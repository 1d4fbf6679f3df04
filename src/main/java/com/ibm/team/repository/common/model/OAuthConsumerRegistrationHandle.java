package com.ibm.team.repository.common.model;


/**
 * A handle to a registered OAuth consumer.
 */
public interface OAuthConsumerRegistrationHandle extends SimpleItemHandle {
}
