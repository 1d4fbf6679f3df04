package com.ibm.team.repository.service.internal.replication.util;

import com.ibm.team.repository.service.internal.replication.nls.Messages;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Hook up reads and skips on an InputStream and CancelMonitor.
 * Read (skip) an incremental number of bytes from the source of the hookup.
 * Check for time out and interruptative cancellation after each attempt.
 * The percentage completed is reported to the progress monitor (if any) 
 * after each successful interval.
 * Any such completion percentage is credited against the spcified
 * estimated total number of bytes.
 * Calling close on the hookup closes the source of the hookup.
 */
public class MonitoredInputStream extends FilterInputStream {
	private int numAttempts;			// max number of attempts
	private IProgressMonitor monitor;	// cancel monitor
	private long estimatedBytes;		// estimated total bytes to read
	private long readBytes;				// bytes read thus far
	private boolean cancellable;		// cancel checking enabled?
	
	public
	MonitoredInputStream(
		InputStream in,
		int numAttempts,
		long estimatedBytes,
		IProgressMonitor monitor,
		String taskName) {
		super(in);
		this.numAttempts = numAttempts;
		this.estimatedBytes = estimatedBytes;
		
		// start monitor 
		readBytes = 0;
		cancellable = true;
    	this.monitor = monitor;
    	
		// signal start
    	if (this.monitor != null)
    		this.monitor.beginTask(taskName, 100);
	}
	
	public void
	close() throws IOException {
		// Close is retried after each interrupted attempt until numAttempts is reached; a
		// numAttempts of zero or less never matches and so retries without limit.
		int attempts = 0;
		boolean stop = false;
		
		while (!stop) {
		    try {
		    	in.close();
		    	stop = true;
		    } catch (InterruptedIOException e) {
		    	// Cancellation is checked only after a failed close attempt, so an uninterrupted
		    	// close always completes.
		    	cancelIfRequested();
				if (++attempts == numAttempts)
				    throw new
				    	InterruptedIOException(Messages.getServerString("MonitoredInputStream.CloseTimeout")); //$NON-NLS-1$
			}			
		}
		
		// signal end
		if (monitor != null)
			monitor.done();
	}
	
	public int
	read() throws IOException {
		int attempts = 0;
		
		for (;;) {
	    	// Checked before every attempt, so a cancelled monitor stops reads with
	    	// OperationCanceledException even when data is ready.
	    	cancelIfRequested();
		    try {
		    	int b = in.read();
		    	if (b != -1)
		    		advance(1);
		    	return b;
		    } catch (InterruptedIOException e) {
		    	if (++attempts == numAttempts)
		    		throw new 
		    			InterruptedIOException(Messages.getServerString("MonitoredInputStream.ReadTimeout")); //$NON-NLS-1$
			}
		}
	}
	
	public int
	read(byte[] buffer, int off, int len) throws IOException {
		int attempts = 0;
		
		for (;;) {
	    	cancelIfRequested();
		    try {
		    	int count = in.read(buffer, off, len);
		    	
		    	// increment monitor if data read; otherwise EOF
		    	if (count > 0)
		    		advance(count);
		    	return count;
		    } catch (InterruptedIOException e) {
		    	// increment monitor by partial read; otherwise count is 0
		    	int count = e.bytesTransferred;
				// A partial transfer counts as success and resets nothing; only interruptions with
				// zero bytes use up an attempt.
				if (count > 0) {
					advance(count);
					return count;
				}
				else if (++attempts == numAttempts)
					throw new
			    		InterruptedIOException(Messages.getServerString("MonitoredInputStream.ReadTimeout")); //$NON-NLS-1$
		    }
		}
	}
	
	public long
	skip(long count) throws IOException {
		int attempts = 0;
		
		for(;;) {
	    	cancelIfRequested();
		    try {
		    	long skipped = in.skip(count);
		    	
		    	// increment monitor if data skipped; otherwise EOF
		    	if (skipped > 0)
		    		advance(skipped);
		    	return skipped;
		    } catch (InterruptedIOException e) {
		    	// return a partial skip; otherwise retry
		    	if (e.bytesTransferred != 0)
		    		return e.bytesTransferred;
		    	else if (++attempts == numAttempts)
		    		throw new
		    			InterruptedIOException(Messages.getServerString("MonitoredInputStream.ReadTimeout")); //$NON-NLS-1$
		    }
		}
	}
	
	/**
	 * Lets callers turn off the cancel check, for example while closing, so reads proceed even if
	 * the monitor is cancelled.
	 */
	public void
	setIsCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}
	
	private void
	cancelIfRequested() {
		if (cancellable && monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
	}

	private void 
	advance(long count) {
		// ratio of readBytes to totalBytes increments monitor by [0, 100]
		if (monitor != null) {
			// Percentages are recomputed from totals instead of summed per call so integer
			// truncation does not accumulate; with an estimate of 1000, going from 5 to 25 bytes
			// reports 2 minus 0, which is 2.
			int oldPercent = (int)((readBytes * 100) / estimatedBytes);
			int newPercent;
			readBytes += count;
			newPercent = (int)((readBytes * 100) / estimatedBytes);
			// The difference is passed on unclamped, so reading past the estimate pushes the total
			// past the 100 units given to beginTask; an estimate of zero divides by zero here.
			monitor.worked(newPercent - oldPercent);
		}
	}
}
