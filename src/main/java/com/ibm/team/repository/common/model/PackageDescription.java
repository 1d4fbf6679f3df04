package com.ibm.team.repository.common.model;


/**
 * The description of one model package of the server.
 */
public interface PackageDescription {

    /** @return the namespace URI */
    String getNsURI();

    /** @param value the namespace URI */
    void setNsURI(String value);

    /** @return the name of the Java package class */
    String getJavaURI();

    /** @param value the name of the Java package class */
    void setJavaURI(String value);

    /** @return the model version */
    String getVersion();

    /** @param value the model version */
    void setVersion(String value);
}
