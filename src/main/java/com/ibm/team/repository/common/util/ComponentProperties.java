package com.ibm.team.repository.common.util;

/**
 * Component properties read from the Java system properties, where the server settings put
 * them. A subclass names the prefix of its component's properties.
 */
public abstract class ComponentProperties implements IComponentProperties {

    /**
     * Returns the prefix of the names of this component's properties, ending with a dot.
     *
     * @return the prefix
     */
    protected abstract String getPropertyPrefix();

    /**
     * Turns a short name into a full system property name.
     */
    private String qualify(String name) {
        // Every getter and setter goes through here, so each of them rejects a null name.
        if (name == null) {
            throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
        }
        String prefix = getPropertyPrefix();
        // A name that already has the prefix, or that holds any dot, is used as it is. With prefix
        // "x.y.", "timeout" becomes "x.y.timeout" and "a.b" stays "a.b". A null prefix leaves
        // every name as it is.
        return prefix == null || name.startsWith(prefix) || name.indexOf('.') >= 0 ? name : prefix + name;
    }

    /**
     * See {@link IComponentProperties#getProperty(String)}.
     */
    public String getProperty(String name) {
        return System.getProperty(qualify(name));
    }

    /**
     * See {@link IComponentProperties#getProperty(String, String)}.
     */
    public String getProperty(String name, String defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    /**
     * See {@link IComponentProperties#getBooleanProperty(String)}.
     */
    public boolean getBooleanProperty(String name) {
        return getBooleanProperty(name, false);
    }

    /**
     * See {@link IComponentProperties#getBooleanProperty(String, boolean)}.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        // Only "true", ignoring case, gives true; any other set value gives false, not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * See {@link IComponentProperties#getIntegerProperty(String, int)}.
     */
    public int getIntegerProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            // A value that is set but not a number gives the default, without any log.
            return defaultValue;
        }
    }

    /**
     * See {@link IComponentProperties#setProperty(String, String)}.
     */
    public void setProperty(String name, String value) {
        if (value == null) {
            // System.setProperty rejects a null value, so null clears the property instead.
            System.clearProperty(qualify(name));
        } else {
            System.setProperty(qualify(name), value);
        }
    }
}
