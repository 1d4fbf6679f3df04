// Stand-in for the J9 dump viewer's Console: written for this project from its callers.
package com.ibm.jvm.j9.dump.commandconsole;

import java.util.Properties;

/**
 * The session settings of the dump viewer, shared by all its commands: the dump being looked at
 * (<code>dump</code>), the work directory (<code>WORKDIR</code>) and the trace options
 * (<code>TRACE_*</code>).
 */
public class Console {

    private static final Properties PROPERTIES = new Properties();

    /** Not instantiated: the settings are per session. */
    protected Console() {
    }

    /**
     * @param name the setting name
     * @return the setting's value, or null when it is not set
     */
    public static String getProperty(String name) {
        return PROPERTIES.getProperty(name);
    }

    /**
     * Sets a setting; a null value removes it.
     */
    public static void setProperty(String name, String value) {
        if (value == null) {
            PROPERTIES.remove(name);
        } else {
            PROPERTIES.setProperty(name, value);
        }
    }
}
