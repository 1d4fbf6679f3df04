package com.ibm.team.repository.common.model;


/**
 * The recorded model version of one component.
 */
public interface ServerVersionRecord extends SimpleItem, ServerVersionRecordHandle {

    /** @return the namespace URI of the component model */
    String getVerticalId();

    /** @param value the namespace URI of the component model */
    void setVerticalId(String value);

    /** @return the version of the component model */
    String getVerticalVersion();

    /** @param value the version of the component model */
    void setVerticalVersion(String value);
}
