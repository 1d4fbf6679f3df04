// Stand-in for the J9 dump viewer's J9TraceFormatterListener: written for this project from its callers.
package com.ibm.jvm.j9.dump.command.trace;

import com.ibm.jvm.j9.dump.command.J9JVMBaseCmds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PrintStream;

/**
 * Thread that reads the trace formatter's output from a pipe and reports it line by line to the
 * command set's observer. It follows the wait flag of {@link J9JVMBaseTraceCommands}: it raises
 * the flag to 1 once it listens, and when the commands set 2 it drains the pipe, sets 3 and ends.
 */
public class J9TraceFormatterListener extends Thread {

    private final PipedInputStream in;
    private final PrintStream copy;
    private final J9JVMBaseCmds caller;

    /**
     * @param in the pipe the formatter writes to
     * @param copy a stream that also receives every line, or null
     * @param caller the command set whose observer receives the lines
     */
    public J9TraceFormatterListener(PipedInputStream in, PrintStream copy, J9JVMBaseCmds caller) {
        super("J9TraceFormatterListener"); //$NON-NLS-1$
        setDaemon(true);
        this.in = in;
        this.copy = copy;
        this.caller = caller;
    }

    @Override
    public void run() {
        ByteArrayOutputStream line = new ByteArrayOutputStream(256);
        J9JVMBaseTraceCommands.setWaitFlag(1);
        try {
            while (true) {
                int available = in.available();
                if (available > 0) {
                    byte[] bytes = new byte[available];
                    int read = in.read(bytes, 0, available);
                    for (int i = 0; i < read; i++) {
                        if (bytes[i] == '\n') {
                            report(line);
                        } else if (bytes[i] != '\r') {
                            line.write(bytes[i]);
                        }
                    }
                } else if (J9JVMBaseTraceCommands.getWaitFlag() >= 2) {
                    break;
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (IOException e) {
            caller.notifyObservers("ERROR: Unexpected exception reading the trace formatter output (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (line.size() > 0) {
                report(line);
            }
            J9JVMBaseTraceCommands.setWaitFlag(3);
        }
    }

    private void report(ByteArrayOutputStream line) {
        String text = new String(line.toByteArray(), java.nio.charset.Charset.defaultCharset());
        line.reset();
        caller.notifyObservers(text);
        if (copy != null) {
            copy.println(text);
        }
    }
}
