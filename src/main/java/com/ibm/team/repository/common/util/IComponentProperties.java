package com.ibm.team.repository.common.util;

/**
 * The tuning properties of a component. Names are fully qualified; a name without the
 * component's prefix gets it added.
 */
public interface IComponentProperties {

    /**
     * Returns a property.
     *
     * @param name the property name
     * @return the value, or {@code null} when it is not set
     */
    String getProperty(String name);

    /**
     * Returns a property.
     *
     * @param name the property name
     * @param defaultValue the value to return when it is not set
     * @return the value
     */
    String getProperty(String name, String defaultValue);

    /**
     * Returns a boolean property; {@code false} when it is not set.
     *
     * @param name the property name
     * @return the value
     */
    boolean getBooleanProperty(String name);

    /**
     * Returns a boolean property.
     *
     * @param name the property name
     * @param defaultValue the value to return when it is not set
     * @return the value
     */
    boolean getBooleanProperty(String name, boolean defaultValue);

    /**
     * Returns an integer property.
     *
     * @param name the property name
     * @param defaultValue the value to return when it is not set or not a number
     * @return the value
     */
    int getIntegerProperty(String name, int defaultValue);

    /**
     * Sets a property for this process.
     *
     * @param name the property name
     * @param value the value, or {@code null} to unset it
     */
    void setProperty(String name, String value);
}
