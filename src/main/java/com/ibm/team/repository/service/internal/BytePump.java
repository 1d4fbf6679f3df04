package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytePump {

        public static int LARGE = 256 * 1024;

        public static int SMALL = 1024;


	/**
	 * Per-instance sizes start from the static defaults and can be changed afterwards through the
	 * setters.
	 */
	private int fLarge = LARGE;

	private int fSmall = SMALL;

	/**
	 * Stays -1 until a pump completes, so kbPerSec before then gives a negative rate.
	 */
	private long fTime = -1;

	private long fBytes ;

	public BytePump(){

        }

	public BytePump(int large, int small){
            largeBuffer(large);
            smallBuffer(small);
	}

	public int largeBuffer() {
		return fLarge;
	}

	public int smallBuffer() {
		return fSmall;
	}

	public void largeBuffer(int large) {
		fLarge = large;
	}

	public void smallBuffer(int small) {
		fSmall = small;
	}
	
	/**
	 * Returns the time taken to pump bytes
	 * @return time in milliseconds
	 */
	public long time(){
		return fTime;
	}
	
	private void time(long millis) {
		fTime = millis;
	}
	
	private void bytes(long count) {
		fBytes = count;
	}
	
	public long bytes() {
		return fBytes;
	}
        
        /**
         * Pumps the contents of a stored content's input stream to an output stream.
         * The content's input stream is closed afterwards.
	 * 
         * @param content the stored content object
         * @param output  the outputstream in which the contents will be written to
         * @throws IOException on I/O failures
         */
        public void pumpFromContent(StoredContent content, OutputStream output) throws IOException {
            // The stream is closed in the finally block, even when pumping fails.
            InputStream stream = content.contentStream();
	    try{
	    	if(stream != null)
                    pump(stream, output, content.size());
	    }
	    finally{
	    	if(stream != null)
	    		stream.close();
	    }
        }
        
        /**
         * Outputs the content thats in the input stream to the output stream without closing either streams
         * @param in the input stream - this stream is not closed by this method
         * @param out the output stream
         * @param inputSize size of the bytes in the input stream
         * @throws IOException
         */
        public void pump(InputStream in, OutputStream out, long inputSize) throws IOException {
    		if(in == null) return;
    		
    		byte[] buffer = null;
    		
    		// Buffer matches a known small size exactly; an unknown or zero size uses the small
    		// buffer, and large inputs are capped at the large buffer.
    		if( (inputSize) < largeBuffer() ) {
    			if( inputSize <= 0 ) {
    				buffer = new byte[smallBuffer()]; 
    			}
    			else buffer = new byte[(int)inputSize];
    		}
    		else buffer = new byte[largeBuffer()];

    		long n = 0L;
    		try {
    			long start = now();
    			int numbytes = in.read(buffer);
    			while (numbytes != -1) {
    				out.write(buffer, 0, numbytes);
    				n = n + numbytes;
    				numbytes = in.read(buffer);
    			}
    			// Time and byte count are only recorded when the copy completes; on an IOException
    			// they keep their earlier values.
    			time(now() - start);
    			bytes(n);
    		} catch (IOException e) {
    			throw e;
    		}
        }

	/**
	 * Returns the KBytes/sec of this pump
	 * @return KBytes per sec
	 */
	public float kbPerSec() {
		// For example, 2048 bytes in 1000 ms gives 2.0; a time of 0 ms divides by zero and gives
		// infinity or NaN.
		return (bytes()/1024f)/(time()/1000f);
	}

	private long now() {
		return System.currentTimeMillis();
	}
}
