package com.ibm.team.repository.service.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractContentLocator implements IContentLocator {

    /* 256K */
    private long MAX_INPUT_SIZE = 256 * 1024L;

    protected long MAXIMUM_INMEMORY_SIZE = 100000;
        
    /**
     * Pumps the contents of an input stream to an output stream.
     * 
     * @param in  the input stream providing the content - this stream will
     * <b>not</b> be closed when this method finishes.
     * @param out the output stream for storing the content - this stream
     * will <b>not</b> be closed when this method finishes.
     * @param inputSize size of the bytes in the input stream
     * @throws IOException on I/O failures
     */
    protected void pump(InputStream in, OutputStream out, long inputSize) throws IOException {
        // The buffer is sized to the expected input so small known sizes allocate only what they
        // need; unknown sizes use 1K and anything at or above 256K is capped at 256K.
        byte[] buffer = null;
        
        if( (inputSize) < MAX_INPUT_SIZE ) {
            if( inputSize <= 0 ) {
                buffer = new byte[1024]; /* 1K */
            }
            else buffer = new byte[(int)inputSize];
        }
        else buffer = new byte[262144];  // 2^18 - 256K
        
        // Copies until end of stream; neither stream is closed here, so the caller owns both.
        int numbytes = in.read(buffer);
        while (numbytes != -1){
                out.write(buffer, 0, numbytes);
                numbytes = in.read(buffer);
        }
    }
}
