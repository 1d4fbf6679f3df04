// Stand-in for the J9 dump viewer's J9JVMConsole: written for this project from its callers.
package com.ibm.jvm.j9.dump.commandconsole;

import com.ibm.jvm.j9.dump.command.DumpBaseCmds;
import com.ibm.jvm.j9.dump.command.J9JVMBaseCmds;
import com.ibm.jvm.j9.dump.command.trace.J9JVMBaseTraceCommands;
import com.ibm.jvm.j9.dump.systemdump.Dump;
import com.ibm.jvm.j9.dump.systemdump.J9TraceBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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

    /**
     * Runs the trace commands on a dump: opens the dump, then reads lines
     * <code>TRACE &lt;COMMAND&gt; [argument]</code> from standard input and prints what the commands
     * report. The commands are EXTRACT, FORMAT, SUMMARY, THREADS, DISPLAY, ENTRIES, OUTFILENAME,
     * DATADIR, SET, SYMBOLIC, INDENT and VERBOSE.
     *
     * @param args the path of the dump file
     * @throws IOException when the dump or standard input cannot be read
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: J9JVMConsole <dump file>, then TRACE <COMMAND> [argument] lines on standard input"); //$NON-NLS-1$
            return;
        }
        openDump(args[0]);
        J9JVMBaseTraceCommands commands = new J9JVMBaseTraceCommands(new J9JVMBaseCmds(System.out));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3); //$NON-NLS-1$
            String command = words.length > 1 && words[0].equalsIgnoreCase("TRACE") ? words[1].toUpperCase(Locale.ENGLISH) : ""; //$NON-NLS-1$ //$NON-NLS-2$
            String argument = words.length > 2 ? words[2] : null;
            switch (command) {
            case "EXTRACT": commands.traceExtract(argument); break; //$NON-NLS-1$
            case "FORMAT": commands.traceFormat(argument); break; //$NON-NLS-1$
            case "SUMMARY": commands.traceSummary(argument); break; //$NON-NLS-1$
            case "THREADS": commands.traceThreads(argument); break; //$NON-NLS-1$
            case "DISPLAY": commands.traceDisplay(argument); break; //$NON-NLS-1$
            case "ENTRIES": commands.traceEntries(argument); break; //$NON-NLS-1$
            case "OUTFILENAME": commands.traceOutfilename(argument); break; //$NON-NLS-1$
            case "DATADIR": commands.traceDatadir(argument); break; //$NON-NLS-1$
            case "SET": commands.traceSet(argument); break; //$NON-NLS-1$
            case "SYMBOLIC": case "INDENT": case "VERBOSE": commands.traceIVS(command, argument); break; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            default:
                if (line.trim().length() > 0) {
                    System.out.println("Usage: TRACE <EXTRACT|FORMAT|SUMMARY|THREADS|DISPLAY|ENTRIES|OUTFILENAME|DATADIR|SET|SYMBOLIC|INDENT|VERBOSE> [argument]"); //$NON-NLS-1$
                }
            }
        }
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
