// Stand-in for the J9 dump viewer's J9TraceBuffer: written for this project from its callers.
package com.ibm.jvm.j9.dump.systemdump;

/**
 * Where one trace buffer lies in the memory of a dump.
 */
public class J9TraceBuffer {

    private final long start;
    private final int length;

    /**
     * @param start the memory address of the buffer
     * @param length the length of the buffer in bytes
     */
    public J9TraceBuffer(long start, int length) {
        this.start = start;
        this.length = length;
    }

    /** @return the memory address of the buffer */
    public long getStart() {
        return start;
    }

    /** @return the length of the buffer in bytes */
    public int getLength() {
        return length;
    }
}
