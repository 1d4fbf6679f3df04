package com.ibm.jvm.j9.dump.command.trace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.jvm.j9.dump.command.J9JVMBaseCmds;
import com.ibm.jvm.j9.dump.commandconsole.Console;
import com.ibm.jvm.j9.dump.commandconsole.J9JVMConsole;

/**
 * The trace commands on a small dump in the stand-in's format: TRACE EXTRACT writes the trace file
 * header and the trace buffers from the dump's memory to a trace file, TRACE SUMMARY and TRACE
 * FORMAT run the formatter on that file.
 */
public class J9JVMBaseTraceCommandsTest {

    /**
     * The header names version 5.0, which SUMMARY and DISPLAY must report back.
     */
    private static final String HEADER = "UTTH version=5.0 jvm=stand-in\n"; //$NON-NLS-1$
    /**
     * Two entries on thread 0x0001: one from j9vm.1 and one from j9vm.2.
     */
    private static final String MAIN = "UTTB 0x0001 main\n100 j9vm.1 > start\n110 j9vm.2 <\n"; //$NON-NLS-1$
    /**
     * One entry on thread 0x0002, from the j9gc component.
     */
    private static final String WORKER = "UTTB 0x0002 worker\n120 j9gc.5 - collect\n"; //$NON-NLS-1$

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final J9JVMBaseCmds caller = new J9JVMBaseCmds(new PrintStream(output, true));

    /**
     * The commands keep the session's extracted and formatted file in static fields: each test
     * starts a new session.
     */
    @Before
    public void startANewSession() throws Exception {
        // The fields are static, so state left by one test would leak into the next without this
        // reset.
        for (String name : new String[] { "snapTraceFileName", "snapTraceOutputFileName" }) { //$NON-NLS-1$ //$NON-NLS-2$
            Field field = J9JVMBaseTraceCommands.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears the output name set by the %T test so a later default-name test gets ".fmt".
        Console.setProperty("TRACE_OUTFILENAME", null); //$NON-NLS-1$
    }

    @Test
    public void extractWritesTheBuffersAndSummaryReportsThem() throws Exception {
        // buffers are fixed size in a dump: the unused rest is NUL padding
        byte[] main = Arrays.copyOf(MAIN.getBytes(StandardCharsets.US_ASCII), 64);
        // 64 bytes is 0x40, the length the extract message reports for each buffer.
        byte[] worker = Arrays.copyOf(WORKER.getBytes(StandardCharsets.US_ASCII), 64);
        byte[] header = HEADER.getBytes(StandardCharsets.US_ASCII);
        File dump = writeDump("core.dmp", "traceFileHeader 0x1000 " + header.length, //$NON-NLS-1$ //$NON-NLS-2$
                "traceBuffer 0x2000 64", "traceBuffer 0x3000 64", //$NON-NLS-1$ //$NON-NLS-2$
                "memory 0x1000 " + hex(header), "memory 0x2000 " + hex(main), "memory 0x3000 " + hex(worker)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The formatter reads TraceFormat.dat from the data directory set by TRACE DATADIR.
        Files.write(new File(folder.getRoot(), "TraceFormat.dat").toPath(), "j9vm.1 vmStart\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
        J9JVMConsole.openDump(dump.getPath());
        J9JVMBaseTraceCommands commands = new J9JVMBaseTraceCommands(caller);

        String traceFile = commands.traceExtract(null);
        // With no argument the extracted file is named after the dump, with ".trc" appended.
        assertEquals(dump.getPath() + ".trc", traceFile); //$NON-NLS-1$
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(header);
        expected.write(main);
        expected.write(worker);
        // The trace file is the header followed by each buffer in record order, NUL padding
        // included.
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(traceFile).toPath()));
        String text = output.toString();
        assertTrue(text, text.contains("TraceFileHeader length     = " + header.length)); //$NON-NLS-1$
        assertTrue(text, text.contains("writing 0x40 bytes from address 0x3000 to file \"" + traceFile + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(text, text.contains("2 trace buffers processed.")); //$NON-NLS-1$

        output.reset();
        commands.traceDatadir(folder.getRoot().getPath());
        commands.traceSummary(null);
        text = output.toString();
        assertTrue(text, text.contains("Trace file         : " + traceFile)); //$NON-NLS-1$
        assertTrue(text, text.contains("version            : 5.0")); //$NON-NLS-1$
        assertTrue(text, text.contains("Trace buffers      : 2")); //$NON-NLS-1$
        // Three entries: two from main and one from worker.
        assertTrue(text, text.contains("Trace entries      : 3")); //$NON-NLS-1$
        // Components are listed sorted, j9gc before j9vm.
        assertTrue(text, text.contains("Components         : j9gc j9vm")); //$NON-NLS-1$
        // Thread ids print as four hex digits, 0x0001 as 0001.
        assertTrue(text, text.contains("ACTIVE THREADS :\n0001 main (2 entries)\n0002 worker (1 entries)\n")); //$NON-NLS-1$
        // the summary is reported, not written to a file
        assertTrue(!new File(traceFile + ".tmp").exists()); //$NON-NLS-1$

        // FORMAT after EXTRACT formats the extracted file
        output.reset();
        String formatted = commands.traceFormat(null);
        // The default FORMAT output is the extracted file name with ".fmt" appended.
        assertEquals(output.toString(), traceFile + ".fmt", formatted); //$NON-NLS-1$
        assertTrue(output.toString(), output.toString().contains("3 entries, 3 written to " + traceFile + ".fmt")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void extractFromADumpWithoutTraceBuffers() throws Exception {
        J9JVMConsole.openDump(writeDump("empty.dmp").getPath()); //$NON-NLS-1$
        String result = new J9JVMBaseTraceCommands(caller).traceExtract(null);
        // With no buffers EXTRACT returns the marker "NoBuffers" instead of a file name.
        assertEquals("NoBuffers", result); //$NON-NLS-1$
        assertTrue(output.toString(), output.toString().contains("Cannot Extract - There are no trace buffers in this dump.")); //$NON-NLS-1$
    }

    @Test
    public void formatExpandsTheThreadMarkerOfTheOutfilenameAndDisplayShowsThatFile() throws Exception {
        byte[] header = HEADER.getBytes(StandardCharsets.US_ASCII);
        byte[] main = MAIN.getBytes(StandardCharsets.US_ASCII);
        // The buffer here is unpadded; its recorded length is the exact text length.
        File dump = writeDump("core.dmp", "traceFileHeader 0x1000 " + header.length, "traceBuffer 0x2000 " + main.length, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "memory 0x1000 " + hex(header), "memory 0x2000 " + hex(main)); //$NON-NLS-1$ //$NON-NLS-2$
        Files.write(new File(folder.getRoot(), "TraceFormat.dat").toPath(), "j9vm.1 vmStart\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
        J9JVMConsole.openDump(dump.getPath());
        J9JVMBaseTraceCommands commands = new J9JVMBaseTraceCommands(caller);
        commands.traceDatadir(folder.getRoot().getPath());
        // The %T in the name is replaced when FORMAT runs.
        commands.traceOutfilename(new File(folder.getRoot(), "t.%T.fmt").getPath()); //$NON-NLS-1$

        commands.traceExtract(null);
        // with no thread selected, %T stands for all threads
        String formatted = commands.traceFormat(null);
        assertEquals(output.toString(), new File(folder.getRoot(), "t.ALL.fmt").getPath(), formatted); //$NON-NLS-1$
        output.reset();
        commands.traceDisplay(null);
        assertTrue(output.toString(), output.toString().contains("[1] Trace formatted from " + dump.getPath() + ".trc\n[2] version = 5.0\n")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private File writeDump(String name, String... records) throws Exception {
        File dump = new File(folder.getRoot(), name);
        // A dump starts with the "J9DUMP 1" line, followed by one record per line.
        StringBuilder text = new StringBuilder("J9DUMP 1\n"); //$NON-NLS-1$
        for (String record : records) {
            text.append(record).append('\n');
        }
        Files.write(dump.toPath(), text.toString().getBytes(StandardCharsets.US_ASCII));
        return dump;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes to two digits: (byte) 0xab is -85 and prints "ab", not
            // "ffffffab".
            text.append(String.format("%02x", Integer.valueOf(b & 0xff))); //$NON-NLS-1$
        }
        return text.toString();
    }
}
