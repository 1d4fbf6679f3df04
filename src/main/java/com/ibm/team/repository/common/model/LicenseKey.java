package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;

/**
 * A stored license key.
 */
public interface LicenseKey extends SimpleItem, LicenseKeyHandle {

    /** @return the id of the license */
    String getId();

    /** @param value the id of the license */
    void setId(String value);

    /** @return the key file */
    IContent getContent();

    /** @param value the key file */
    void setContent(IContent value);
}
