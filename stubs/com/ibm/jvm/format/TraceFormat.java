// Stand-in for the J9 trace formatter (TraceFormat): written for this project from its callers.
package com.ibm.jvm.format;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Formats a trace file extracted from a dump. Running it is constructing it:
 * <code>new TraceFormat(messages, new String[] {input, output, options...})</code>; messages and
 * errors go to the given stream.
 * <p>
 * The stand-in's trace file is text: the trace file header followed by the trace buffers, NUL
 * bytes being padding. Its records are lines:
 * <pre>
 * UTTH &lt;key&gt;=&lt;value&gt; ...                       the trace file header
 * UTTB &lt;thread id&gt; [&lt;thread name&gt;]              starts the buffer of a thread
 * &lt;time&gt; &lt;component&gt;.&lt;id&gt; &lt;type&gt; [&lt;data&gt;]      a trace entry of that thread
 * </pre>
 * The type is <code>&gt;</code> (entry), <code>&lt;</code> (exit) or <code>-</code> (event).
 * Options: <code>-summary</code> prints the header, counts and active threads (the
 * <code>ACTIVE THREADS :</code> section, one <code>&lt;id&gt; &lt;name&gt; (&lt;n&gt; entries)</code> line each) instead of
 * formatting; <code>-thread:&lt;id&gt;,...</code> and <code>-entries:&lt;component&gt;,...</code> select
 * entries; <code>-indent</code> indents entries by call depth; <code>-symbolic</code> names
 * tracepoints from <code>TraceFormat.dat</code> (lines <code>&lt;component&gt;.&lt;id&gt; &lt;name&gt;</code>) in the
 * directory named by the <code>ibm.dg.trc.format</code> system property, else <code>java.home/lib</code>.
 */
public class TraceFormat {

    /** One trace entry. */
    private static final class Entry {
        final String thread;
        final String time;
        final String component;
        final String tracepoint;
        final String type;
        final String data;

        Entry(String thread, String time, String tracepoint, String type, String data) {
            this.thread = thread;
            this.time = time;
            this.tracepoint = tracepoint;
            this.component = tracepoint.substring(0, tracepoint.indexOf('.'));
            this.type = type;
            this.data = data;
        }
    }

    private final PrintStream messages;
    private final Map<String, String> header = new LinkedHashMap<String, String>();
    private final Map<String, String> threadNames = new LinkedHashMap<String, String>();
    private final Map<String, Integer> threadEntries = new HashMap<String, Integer>();
    private final List<Entry> entries = new ArrayList<Entry>();
    private int bufferCount;
    private int unreadableCount;

    /**
     * Formats a trace file.
     *
     * @param messages receives progress, summary and error messages
     * @param args the input file, the output file, then options
     */
    public TraceFormat(PrintStream messages, String[] args) {
        this.messages = messages;
        if (args == null || args.length < 2) {
            messages.println("ERROR: usage: TraceFormat <input file> <output file> [options]"); //$NON-NLS-1$
            return;
        }
        boolean summary = false;
        boolean indent = false;
        boolean symbolic = false;
        Set<String> threads = null;
        Set<String> components = null;
        for (int i = 2; i < args.length; i++) {
            String option = args[i];
            if (option.equalsIgnoreCase("-summary")) { //$NON-NLS-1$
                summary = true;
            } else if (option.equalsIgnoreCase("-indent")) { //$NON-NLS-1$
                indent = true;
            } else if (option.equalsIgnoreCase("-symbolic")) { //$NON-NLS-1$
                symbolic = true;
            } else if (option.toLowerCase().startsWith("-thread:")) { //$NON-NLS-1$
                threads = new HashSet<String>();
                for (String id : option.substring(8).split(",")) { //$NON-NLS-1$
                    threads.add(threadId(id));
                }
            } else if (option.toLowerCase().startsWith("-entries:")) { //$NON-NLS-1$
                components = new HashSet<String>();
                for (String component : option.substring(9).split(",")) { //$NON-NLS-1$
                    components.add(component.trim().toLowerCase());
                }
            } else {
                messages.println("WARNING: unknown option ignored: " + option); //$NON-NLS-1$
            }
        }
        try {
            read(args[0]);
        } catch (IOException e) {
            messages.println("ERROR: cannot read the trace file " + args[0] + " (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return;
        }
        if (summary) {
            printSummary(args[0]);
            return;
        }
        Map<String, String> names = symbolic ? readTracepointNames() : new HashMap<String, String>();
        try {
            int written = write(args[0], args[1], threads, components, indent, names);
            messages.println("Formatted " + args[0] + ": " + bufferCount + " buffers, " + entries.size() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + " entries, " + written + " written to " + args[1]); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (IOException e) {
            messages.println("ERROR: cannot write the formatted trace " + args[1] + " (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    private void read(String fileName) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
        String thread = null;
        for (String line : text.replace('\0', '\n').split("\r?\n")) { //$NON-NLS-1$
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            String[] fields = line.split("\\s+", 4); //$NON-NLS-1$
            if (fields[0].equals("UTTH")) { //$NON-NLS-1$
                for (int i = 1; i < fields.length; i++) {
                    for (String pair : fields[i].split("\\s+")) { //$NON-NLS-1$
                        int eq = pair.indexOf('=');
                        header.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1)); //$NON-NLS-1$
                    }
                }
            } else if (fields[0].equals("UTTB") && fields.length > 1) { //$NON-NLS-1$
                bufferCount++;
                thread = threadId(fields[1]);
                String[] parts = line.split("\\s+", 3); //$NON-NLS-1$
                String name = parts.length > 2 ? parts[2] : ""; //$NON-NLS-1$
                if (!threadNames.containsKey(thread) || name.length() > 0) {
                    threadNames.put(thread, name);
                }
            } else if (thread != null && fields.length >= 3 && fields[1].indexOf('.') > 0) {
                entries.add(new Entry(thread, fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : "")); //$NON-NLS-1$
                Integer count = threadEntries.get(thread);
                threadEntries.put(thread, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
            } else {
                unreadableCount++;
            }
        }
    }

    private void printSummary(String fileName) {
        Set<String> components = new TreeSet<String>();
        for (Entry entry : entries) {
            components.add(entry.component);
        }
        messages.println("Trace Summary"); //$NON-NLS-1$
        messages.println();
        messages.println("Trace file         : " + fileName); //$NON-NLS-1$
        for (Map.Entry<String, String> field : header.entrySet()) {
            messages.println(String.format("%-19s: %s", field.getKey(), field.getValue())); //$NON-NLS-1$
        }
        messages.println("Trace buffers      : " + bufferCount); //$NON-NLS-1$
        messages.println("Trace entries      : " + entries.size()); //$NON-NLS-1$
        messages.println("Unreadable records : " + unreadableCount); //$NON-NLS-1$
        messages.println("Components         : " + String.join(" ", components)); //$NON-NLS-1$ //$NON-NLS-2$
        messages.println();
        messages.println("ACTIVE THREADS :"); //$NON-NLS-1$
        for (Map.Entry<String, String> thread : threadNames.entrySet()) {
            Integer count = threadEntries.get(thread.getKey());
            String name = thread.getValue().length() > 0 ? thread.getValue() + " " : ""; //$NON-NLS-1$ //$NON-NLS-2$
            messages.println(thread.getKey() + " " + name + "(" + (count == null ? 0 : count.intValue()) + " entries)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        messages.println();
    }

    private int write(String inputName, String outputName, Set<String> threads, Set<String> components,
            boolean indent, Map<String, String> names) throws IOException {
        Map<String, Integer> depths = new HashMap<String, Integer>();
        int written = 0;
        try (PrintStream out = new PrintStream(outputName, "UTF-8")) { //$NON-NLS-1$
            out.println("Trace formatted from " + inputName); //$NON-NLS-1$
            for (Map.Entry<String, String> field : header.entrySet()) {
                out.println(field.getKey() + " = " + field.getValue()); //$NON-NLS-1$
            }
            out.println();
            out.println(String.format("%-12s %-18s %-24s %-4s %s", "Thread", "Time", "Tracepoint", "Type", "Data")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            for (Entry entry : entries) {
                if ((threads != null && !threads.contains(entry.thread))
                        || (components != null && !components.contains(entry.component.toLowerCase()))) {
                    continue;
                }
                Integer depth = depths.get(entry.thread);
                int level = depth == null ? 0 : depth.intValue();
                if (entry.type.equals("<") && level > 0) { //$NON-NLS-1$
                    level--;
                }
                String tracepoint = names.containsKey(entry.tracepoint) ? names.get(entry.tracepoint) : entry.tracepoint;
                String data = indent ? "  ".repeat(level) + entry.data : entry.data; //$NON-NLS-1$
                out.println(String.format("%-12s %-18s %-24s %-4s %s", "0x" + entry.thread, entry.time, tracepoint, entry.type, data)); //$NON-NLS-1$ //$NON-NLS-2$
                if (entry.type.equals(">")) { //$NON-NLS-1$
                    level++;
                }
                depths.put(entry.thread, Integer.valueOf(level));
                written++;
            }
            if (out.checkError()) {
                throw new IOException("write failed"); //$NON-NLS-1$
            }
        }
        return written;
    }

    private Map<String, String> readTracepointNames() {
        Map<String, String> names = new HashMap<String, String>();
        String directory = System.getProperty("ibm.dg.trc.format", //$NON-NLS-1$
                System.getProperty("java.home") + File.separator + "lib"); //$NON-NLS-1$ //$NON-NLS-2$
        File file = new File(directory, "TraceFormat.dat"); //$NON-NLS-1$
        if (!file.isFile()) {
            messages.println("WARNING: " + file + " not found; tracepoints are shown by id"); //$NON-NLS-1$ //$NON-NLS-2$
            return names;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+", 2); //$NON-NLS-1$
                if (fields.length == 2 && !fields[0].startsWith("#")) { //$NON-NLS-1$
                    names.put(fields[0], fields[1]);
                }
            }
        } catch (IOException e) {
            messages.println("WARNING: cannot read " + file + " (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return names;
    }

    private static String threadId(String id) {
        id = id.trim().toLowerCase();
        return id.startsWith("0x") ? id.substring(2) : id; //$NON-NLS-1$
    }
}
