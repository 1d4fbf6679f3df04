package com.ibm.team.repository.common;

import org.apache.commons.logging.Log;

/**
 * Gives the repository's commons-logging logs.
 */
public final class LogFactory {

    private LogFactory() {
        // static only
    }

    /**
     * Returns the log with the given name; the same name always gives the same log.
     *
     * @param name the log name, e.g. a component id or a class name
     * @return the log
     */
    public static Log getLog(String name) {
        // The fully qualified name is needed because this class has the same simple name as
        // commons-logging's factory.
        return org.apache.commons.logging.LogFactory.getLog(name);
    }
}
