// Stand-in for the J9 dump viewer's system dump reader (Dump): written for this project from its callers.
package com.ibm.jvm.j9.dump.systemdump;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A dump file in the stand-in's own plain text format, with a read position in the dump's memory.
 * <p>
 * Each line is blank, a comment starting with <code>#</code>, or one record:
 * <pre>
 * J9DUMP 1                            first record: the format and its version
 * traceFileHeader &lt;address&gt; &lt;length&gt;  where the trace file header lies
 * traceBuffer &lt;address&gt; &lt;length&gt;      where a trace buffer lies (any number, in order)
 * memory &lt;address&gt; &lt;hex bytes&gt;        memory contents starting at the address
 * </pre>
 * Addresses are hexadecimal with or without <code>0x</code>, lengths decimal; the hex bytes may be
 * separated by spaces. Memory records may follow one another to describe a longer region.
 */
public class Dump {

    private static final String MAGIC = "J9DUMP"; //$NON-NLS-1$

    private final String dumpName;
    private final TreeMap<Long, byte[]> memory = new TreeMap<Long, byte[]>();
    private final List<J9TraceBuffer> traceBuffers = new ArrayList<J9TraceBuffer>();
    private long traceFileHeaderAddress;
    private int traceFileHeaderLength;
    private long position;

    /**
     * Reads a dump file.
     *
     * @param dumpName the path of the dump file
     * @throws IOException when the file cannot be read or is not in the stand-in format
     */
    public Dump(String dumpName) throws IOException {
        this.dumpName = dumpName;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dumpName), StandardCharsets.US_ASCII))) {
            String line;
            int lineNumber = 0;
            boolean sawMagic = false;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) { //$NON-NLS-1$
                    continue;
                }
                String[] fields = line.split("\\s+", 3); //$NON-NLS-1$
                try {
                    if (!sawMagic) {
                        if (!fields[0].equals(MAGIC)) {
                            throw new IOException("not a dump in the stand-in format"); //$NON-NLS-1$
                        }
                        sawMagic = true;
                    } else if (fields[0].equals("traceFileHeader")) { //$NON-NLS-1$
                        traceFileHeaderAddress = parseAddress(fields[1]);
                        traceFileHeaderLength = Integer.parseInt(fields[2].trim());
                    } else if (fields[0].equals("traceBuffer")) { //$NON-NLS-1$
                        traceBuffers.add(new J9TraceBuffer(parseAddress(fields[1]), Integer.parseInt(fields[2].trim())));
                    } else if (fields[0].equals("memory")) { //$NON-NLS-1$
                        memory.put(Long.valueOf(parseAddress(fields[1])), parseHex(fields.length > 2 ? fields[2] : "")); //$NON-NLS-1$
                    } else {
                        throw new IOException("unknown record " + fields[0]); //$NON-NLS-1$
                    }
                } catch (RuntimeException e) {
                    throw new IOException(dumpName + ":" + lineNumber + ": malformed record: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (IOException e) {
                    throw new IOException(dumpName + ":" + lineNumber + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            if (!sawMagic) {
                throw new IOException(dumpName + ": empty dump"); //$NON-NLS-1$
            }
        }
    }

    /** @return the path the dump was read from */
    public String getDumpName() {
        return dumpName;
    }

    /** @return the address of the trace file header, 0 when the dump has none */
    public long getTraceFileHeaderAddress() {
        return traceFileHeaderAddress;
    }

    /** @return the length of the trace file header, 0 when the dump has none */
    public int getTraceFileHeaderLength() {
        return traceFileHeaderLength;
    }

    /** @return the trace buffers, in the order of the dump */
    public List<J9TraceBuffer> getTraceBuffers() {
        return Collections.unmodifiableList(traceBuffers);
    }

    /**
     * Moves the read position to a memory address.
     */
    public void seekToMemoryAddress(long address) {
        position = address;
    }

    /**
     * Fills the buffer with the memory at the read position and moves the position past it.
     *
     * @throws IOException when part of that memory is not in the dump
     */
    public void readEx(byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            long address = position + done;
            Map.Entry<Long, byte[]> segment = memory.floorEntry(Long.valueOf(address));
            long offset = segment == null ? -1 : address - segment.getKey().longValue();
            if (segment == null || offset >= segment.getValue().length) {
                throw new IOException("address 0x" + Long.toHexString(address) + " is not in the dump"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            int count = (int) Math.min(buffer.length - done, segment.getValue().length - offset);
            System.arraycopy(segment.getValue(), (int) offset, buffer, done, count);
            done += count;
        }
        position += buffer.length;
    }

    private static long parseAddress(String text) {
        if (text.startsWith("0x") || text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
            text = text.substring(2);
        }
        return Long.parseUnsignedLong(text, 16);
    }

    private static byte[] parseHex(String text) {
        String hex = text.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits"); //$NON-NLS-1$
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
