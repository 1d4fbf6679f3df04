package com.ibm.team.repository.service.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that discards everything written to it and only counts the bytes written.
 */
class CountingBitBucketOutputStream extends OutputStream {

    private int written;
    
    public CountingBitBucketOutputStream()  {
        written = 0;
    }
    
    public int getBytesWritten() {
        return written;
    }
    
    @Override
    public void write(int b) throws IOException {
        written++;
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Adds len without reading b or checking off and len against the array.
        written += len;
    }

    @Override
    public void write(byte[] b) throws IOException {
        // Overridden so the whole array counts directly, e.g. 10 bytes add 10.
        written += b.length;
    }

}
