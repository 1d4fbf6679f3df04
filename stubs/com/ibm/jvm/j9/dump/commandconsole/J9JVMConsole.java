// Stand-in for the J9 dump viewer's J9JVMConsole: written for this project from its callers.
package com.ibm.jvm.j9.dump.commandconsole;

import com.ibm.jvm.j9.dump.command.DumpBaseCmds;
import com.ibm.jvm.j9.dump.systemdump.Dump;
import com.ibm.jvm.j9.dump.systemdump.J9TraceBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The session console for a J9 dump: opening a dump makes it the session's dump and publishes
 * where its trace file header and trace buffers lie.
 */
public class J9JVMConsole extends Console {

    private static List<J9TraceBuffer> traceBuffers = Collections.emptyList();
    private static long traceFileHeaderAddress;
    private static int traceFileHeaderLength;

    /** Not instantiated: the settings are per session. */
    protected J9JVMConsole() {
    }

    /**
     * Opens a dump for the session: it becomes {@link DumpBaseCmds#getTheDump()}, its path the
     * <code>dump</code> setting, and its trace buffers those the trace commands extract.
     *
     * @param dumpName the path of the dump file
     * @return the dump
     * @throws IOException when the dump cannot be read
     */
    public static Dump openDump(String dumpName) throws IOException {
        Dump dump = new Dump(dumpName);
        DumpBaseCmds.setTheDump(dump);
        setProperty("dump", dumpName); //$NON-NLS-1$
        traceBuffers = dump.getTraceBuffers();
        traceFileHeaderAddress = dump.getTraceFileHeaderAddress();
        traceFileHeaderLength = dump.getTraceFileHeaderLength();
        return dump;
    }

    /** @return the trace buffers of the open dump, empty when none is open */
    public static List<J9TraceBuffer> getTraceBuffers() {
        return traceBuffers;
    }

    /** @return the address of the open dump's trace file header */
    public static long getTraceFileHeaderAddress() {
        return traceFileHeaderAddress;
    }

    /** @return the length of the open dump's trace file header */
    public static int getTraceFileHeaderLength() {
        return traceFileHeaderLength;
    }
}
