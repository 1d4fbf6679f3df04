package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItemType;

/**
 * A registered OAuth consumer.
 */
public interface OAuthConsumerRegistration extends SimpleItem, OAuthConsumerRegistrationHandle, IExtensibleItem {

    /** The item type. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("OAuthConsumerRegistration", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$

    /** @return the consumer key */
    String getKey();

    /** @param value the consumer key */
    void setKey(String value);

    /** @return the consumer secret */
    IContent getSecret();

    /** @param value the consumer secret */
    void setSecret(IContent value);

    /** @return the kind of the secret */
    OAuthSecretType getSecretType();

    /** @param value the kind of the secret */
    void setSecretType(OAuthSecretType value);

    /** @return whether the consumer is trusted */
    boolean isTrusted();

    /** @param value whether the consumer is trusted */
    void setTrusted(boolean value);
}
