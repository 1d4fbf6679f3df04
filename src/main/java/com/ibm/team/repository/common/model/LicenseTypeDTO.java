package com.ibm.team.repository.common.model;

import java.util.Date;

/**
 * The description of a license type.
 */
public interface LicenseTypeDTO {

    /** @return the id */
    String getId();

    /** @param value the id */
    void setId(String value);

    /** @return the product name */
    String getProductName();

    /** @param value the product name */
    void setProductName(String value);

    /** @return the edition name */
    String getEditionName();

    /** @param value the edition name */
    void setEditionName(String value);

    /** @return the variant name */
    String getVariantName();

    /** @param value the variant name */
    void setVariantName(String value);

    /** @return the description */
    String getDescription();

    /** @param value the description */
    void setDescription(String value);

    /** @return the URL of more information */
    String getInfoURL();

    /** @param value the URL of more information */
    void setInfoURL(String value);

    /** @return the URL to buy the license */
    String getBuyURL();

    /** @param value the URL to buy the license */
    void setBuyURL(String value);

    /** @return why the license is disabled, or <code>null</code> */
    String getDisabledReason();

    /** @param value why the license is disabled, or <code>null</code> */
    void setDisabledReason(String value);

    /** @return the expiration time, or <code>null</code> */
    Date getExpirationTime();

    /** @param value the expiration time, or <code>null</code> */
    void setExpirationTime(Date value);
}
