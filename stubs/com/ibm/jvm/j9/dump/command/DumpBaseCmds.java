// Stand-in for the J9 dump viewer's DumpBaseCmds: written for this project from its callers.
package com.ibm.jvm.j9.dump.command;

import com.ibm.jvm.j9.dump.systemdump.Dump;

/**
 * Base of the dump viewer's command sets: holds the session's open dump.
 */
public class DumpBaseCmds {

    private static Dump theDump;

    /** @return the session's open dump, or null when none is open */
    public static Dump getTheDump() {
        return theDump;
    }

    /** Makes a dump the session's open dump. */
    public static void setTheDump(Dump dump) {
        theDump = dump;
    }
}
