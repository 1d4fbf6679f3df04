// Stand-in for the J9 dump viewer's J9JVMBaseCmds: written for this project from its callers.
package com.ibm.jvm.j9.dump.command;

import java.io.PrintStream;

/**
 * The J9 command set's link to the user: every message a command reports goes to its observer,
 * a print stream, one message per line.
 */
public class J9JVMBaseCmds extends DumpBaseCmds {

    private final PrintStream observer;

    /**
     * @param observer the stream that receives the commands' messages
     */
    public J9JVMBaseCmds(PrintStream observer) {
        if (observer == null) {
            throw new IllegalArgumentException("observer must not be null"); //$NON-NLS-1$
        }
        this.observer = observer;
    }

    /**
     * Reports a message; messages from several threads are not interleaved.
     */
    public synchronized void notifyObservers(String message) {
        observer.println(message);
        observer.flush();
    }
}
