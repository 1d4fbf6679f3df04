/*
 * Collects trace output for the query code in one shared instance. Static entry points such as
 * show, showException and showSection fetch that instance through getTrace and hand off to basic
 * instance methods, which print only while the trace level is above zero. Most show overloads take
 * an extra level argument and skip the call unless the current level is at least that value.
 * Output goes to the Printable held in out, which setOut, useTraceBuffer, useSystemOut or
 * openTraceFile replace; close releases it, and reset also drops the instance so the next getTrace
 * builds a fresh one. A separate query log, enabled by startLog, gathers non-null objects until
 * stopLog or clearLog discards them.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Instance Creation:
 * 
 * Sole instance of this class is created when the class is loaded.
 * 
 * Responsibility: Print debugging messages to the console.
 * 
 * 1. Controls trace level 2. Facilitates Transport of trace string.
 */
public class Trace {
    /**
     * Sole instance of the receiver
     */
    private static Trace soleInstance = new Trace();

    /**
     * Zero means tracing is off; levelOne, levelTwo and levelThree set 1 to 3, and callers compare
     * with >= so a higher level also prints everything a lower one would.
     */
    private int level = 0;

    /**
     * Gates basicLog only; it has no effect on the printed trace.
     */
    private boolean logFlag = false;

    /**
     * Indicates if the thread should be printed out as part of the trace.
     */
    private boolean includeThreadFlag = false;

    /**
     * Can be null after resetQueryLog, so it is read through getQueryLog, which recreates it.
     */
    private Vector queryLog = new Vector();

    /**
     * Starts as a default OutputDevice; the setOut and setToTraceBuffer overloads replace it, and
     * isUsingBuffer tells the two kinds apart by type.
     */
    private Printable out = new OutputDevice();

    public void basicLog(Object anObject) {
	// Null objects are never stored, so logSize counts only real entries.
	if (isLoggingOn() && (anObject != null)) {
	    getQueryLog().addElement(anObject);
	}
    }

    /**
     * Goes through getQueryLog rather than the field, so after a reset it returns 0 instead of
     * failing on a null vector.
     */
    public int basicLogSize() {
	return getQueryLog().size();
    }

    public void basicShow() {
	if (isTraceOn()) {
	    // Locks the shared instance so that output from concurrent callers is not interleaved.
	    synchronized (this) {
		getOut().println();
	    }
	}
    }

    public void basicShow(String aComment, float[] anArray) {

	// The array must not be null, because its length is read without a check.
	StringBuffer aBuffer = new StringBuffer();

	if (isTraceOn()) {
	    synchronized (this) {
		printThread();
		aBuffer.append(aComment);
		aBuffer.append("[");

		// Example: comment "v=" and {1.5, 2.0} build "v=[1.5 2.0]", with the bracket closed after
		// the last element.
		int aLen = anArray.length;

		for (int i = 0; i < aLen; i++) {
		    aBuffer.append(anArray[i]);

		    if (i == (aLen - 1)) {
			aBuffer.append("]");
		    } else {
			aBuffer.append(" ");
		    }
		}

		getOut().println(aBuffer.toString());
	    }
	}
    }

    public void basicShow(String aComment, int[] anArray) {

	// Unlike the float, long and boolean forms, this one accepts a null array and prints it as an
	// empty pair of brackets.
	StringBuffer aBuffer = new StringBuffer();

	if (isTraceOn()) {
	    synchronized (this) {
		printThread();
		aBuffer.append(aComment);
		aBuffer.append("[");

		int aLen;
		if (anArray == null) {
		    aLen = 0;
		} else {
		    aLen = anArray.length;
		}

		// Example: comment "ids=" and {1, 2, 3} print "ids=[1 2 3]"; a null or empty array prints
		// "ids=[]".
		for (int i = 0; i < aLen; i++) {
		    aBuffer.append(anArray[i]);

		    if (i != (aLen - 1)) {
			aBuffer.append(" ");
		    }
		}

		// Closed after the loop rather than inside it, so the bracket is present even when there
		// are no elements.
		aBuffer.append("]");
		getOut().println(aBuffer.toString());
	    }
	}
    }

    public void basicShow(String aComment, long[] anArray) {

	// The array must not be null, because its length is read without a check.
	StringBuffer aBuffer = new StringBuffer();

	if (isTraceOn()) {
	    synchronized (this) {
		printThread();
		aBuffer.append(aComment);
		aBuffer.append("[");

		int aLen = anArray.length;

		for (int i = 0; i < aLen; i++) {
		    aBuffer.append(anArray[i]);

		    if (i == (aLen - 1)) {
			aBuffer.append("]");
		    } else {
			aBuffer.append(" ");
		    }
		}

		getOut().println(aBuffer.toString());
	    }
	}
    }

    public void basicShow(String aComment, Object[] anArray) {

	StringBuffer aBuffer = new StringBuffer();

	if (isTraceOn()) {
	    synchronized (this) {
		printThread();
		aBuffer.append(aComment);

		// A null array prints the comment followed by "null", with no brackets at all.
		if (anArray != null) {
		    aBuffer.append("[");

		    int aLen = anArray.length;

		    for (int i = 0; i < aLen; i++) {
			// Null elements print as "null" instead of calling toString, so {"a", null} with
			// comment "x=" gives "x=[a null]".
			if (anArray[i] == null) {
			    aBuffer.append("null");
			} else {
			    aBuffer.append(anArray[i].toString());
			}

			if (i == (aLen - 1)) {
			    aBuffer.append("]");
			} else {
			    aBuffer.append(" ");
			}
		    }
		} else {
		    aBuffer.append("null");
		}

		getOut().println(aBuffer.toString());
	    }
	}
    }

    public void basicShow(String aComment, boolean[] anArray) {

	// The array must not be null, because its length is read without a check.
	StringBuffer aBuffer = new StringBuffer();

	if (isTraceOn()) {
	    synchronized (this) {
		printThread();
		aBuffer.append(aComment);
		aBuffer.append("[");

		int aLen = anArray.length;

		for (int i = 0; i < aLen; i++) {
		    aBuffer.append(anArray[i]);

		    if (i == (aLen - 1)) {
			aBuffer.append("]");
		    } else {
			aBuffer.append(" ");
		    }
		}

		getOut().println(aBuffer.toString());
	    }
	}
    }

    public void basicShow(String aComment, Object anObject) {
	if (isTraceOn()) {
	    synchronized (this) {

		// The thread prefix and the comment are written with print, so they share one line with
		// the value that println ends.
		printThread();
		getOut().print(aComment);

		// Example: comment "id=" and a null object print "id=null".
		if (anObject == null) {
		    getOut().println("null");
		} else {
		    getOut().println(anObject);
		}
	    }
	}
    }

    public void basicShow(String aComment, Enumeration aCollection) {
	if (isTraceOn()) {
	    synchronized (this) {

		// The comment gets a line of its own, and then each remaining element gets one line; the
		// enumeration is used up by this call.
		printThread();
		getOut().println(aComment);

		while (aCollection.hasMoreElements()) {
		    getOut().println(aCollection.nextElement().toString());
		}
	    }
	}
    }

    /**
     * Builds the header "EXCEPTION OCCURRED => ", then the short class name of anObject when one
     * is given, then ">>" and the method string. Example: null object, null method and message
     * "boom" print "EXCEPTION OCCURRED => >><unknown method> boom".
     */
    private void basicShowException(Throwable anException, Object anObject, String aString, boolean aFlag) {
	if (isTraceOn()) {
	    synchronized (this) {
		printThread();
		StringBuffer buffer = getExceptionOccurredBuffer();

		if (anObject != null) {
		    // The name comes from ClassShortName, called only on a non-null object.
		    buffer.append(ClassShortName.name(anObject));
		}

		buffer.append(">>");

		if (aString == null) {
		    buffer.append("<unknown method>");
		} else {
		    buffer.append(aString);
		}

		// Called inside the lock and after the level check, so the overload it calls needs no
		// check or lock of its own.
		basicShowException(anException, buffer, aFlag);
	    }
	}
    }

    private void basicShowException(Throwable anException, StringBuffer aStringBuffer, boolean aFlag) {
	// A null buffer gets a fresh "EXCEPTION OCCURRED => " header, so the message still carries the
	// prefix.
	StringBuffer buffer = (aStringBuffer == null) ? getExceptionOccurredBuffer() : aStringBuffer;
	buffer.append(" ");

	if (anException == null) {
	    buffer.append("<unknown error>");
	} else {
	    // getMessage can itself return null, in which case the printed text follows Java's string
	    // conversion of null.
	    buffer.append(anException.getMessage());
	}

	getOut().println(buffer.toString());

	// The stack trace is printed after the one-line summary and needs a non-null exception.
	if (aFlag) {
	    dumpStack(anException);
	}
    }

    public void basicShowLine() {
	if (isTraceOn()) {
	    synchronized (this) {
		getOut().println("_________________________________________________________");
	    }
	}
    }

    public void basicShowSection(String aTitle) {
	if (isTraceOn()) {
	    synchronized (this) {
		printSection(aTitle);
	    }
	}
    }

    public void basicShowStack(Exception e) {
	if (isTraceOn()) {
	    synchronized (this) {
		dumpStack(e);
	    }
	}
    }

    /**
     * Has no level check of its own; basicShow decides whether anything prints. A null anObject2
     * becomes "", so "start" on an object prints its short name, ": start", and nothing after it.
     */
    public void basicShowWithClass(String aComment, Object anObject, Object anObject2) {
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append(ClassShortName.name(anObject));
	aBuffer.append(": ");
	aBuffer.append(aComment);

	getTrace().basicShow(aBuffer.toString(), (anObject2 == null) ? "" : anObject2);
    }

    /**
     * Turning the flag on and then resetting means each start begins with an empty log.
     */
    public void basicStartLog() {
	logFlagOn();
	resetQueryLog();
    }

    /**
     * The log is discarded as well, so entries must be read through getQueryLog or logSize before
     * stopping.
     */
    public void basicStopLog() {
	logFlagOff();
	resetQueryLog();
    }

    public void clearLog() {
	resetQueryLog();
    }

    /**
     * A TraceBuffer is always closed. Any other destination is closed only when it is not writing
     * to System.out, so the process console stream is left open.
     */
    public static void close() {
	if (getTrace().isUsingBuffer()) {
	    getTrace().closeOut();
	} else {
	    if (!getTrace().isUsingSystemOut()) {
		getTrace().closeOut();
	    }
	}
    }

    public void closeOut() {
	getOut().close();
    }

    public static void doNotIncludeThread() {
	getTrace().doNotIncludeThreadInTrace();
    }

    public void doNotIncludeThreadInTrace() {
	includeThreadFlag = false;
    }

    /**
     * The trace is rendered into a StringWriter first, so it reaches out as a single println.
     */
    private void dumpStack(Throwable anException) {
	StringWriter aSw = new StringWriter();
	PrintWriter aPw = new PrintWriter(aSw);
	anException.printStackTrace(aPw);
	getOut().println(aSw.toString());
    }

    /**
     * Throws an unchecked exception at the call site; nothing is printed.
     */
    public static void error() {
	throw new RuntimeException();
    }

    public static void error(String aMsg) {
	throw new RuntimeException(aMsg);
    }

    private StringBuffer getExceptionOccurredBuffer() {
	StringBuffer buffer = new StringBuffer();
	buffer.append("EXCEPTION OCCURRED => ");
	return buffer;
    }

    private int getLevel() {
	return level;
    }

    private boolean getLogFlag() {
	return logFlag;
    }

    public Printable getOut() {
	return out;
    }

    /**
     * Lazily creates a new empty vector when a reset has set the field to null.
     */
    public Vector getQueryLog() {
	if (queryLog == null) {
	    queryLog = new Vector();
	}
	return queryLog;
    }

    /**
     * Format is name-priority-group followed by " <hc N>", where N is the thread's hashCode. The
     * group part is left out when the thread has no group, for example after the thread has
     * terminated.
     */
    protected String getThreadName() {
	Thread aThread = Thread.currentThread();
	StringBuffer aBuffer = new StringBuffer();

	aBuffer.append(aThread.getName());
	aBuffer.append("-");
	aBuffer.append(aThread.getPriority());

	if (aThread.getThreadGroup() != null) {
	    aBuffer.append("-");
	    aBuffer.append(aThread.getThreadGroup().getName());
	}

	aBuffer.append(" <hc ");
	aBuffer.append(aThread.hashCode());
	aBuffer.append(">");
	return aBuffer.toString();
    }

    /**
     * Synchronized on the class so that two threads arriving after a reset do not each build an
     * instance. A new instance starts with level 0, logging off and the default OutputDevice.
     */
    public synchronized static Trace getTrace() {
	if (soleInstance == null) {
	    soleInstance = new Trace();
	}
	return soleInstance;
    }

    public static int getTraceLevel() {
	return getTrace().getLevel();
    }

    public static void halt() {
	throw new RuntimeException("halting");
    }

    public static void includeThread() {
	getTrace().includeThreadInTrace();
    }

    public void includeThreadInTrace() {
	includeThreadFlag = true;
    }

    public boolean isIncludingThreadInTrace() {
	return includeThreadFlag;
    }

    /**
     * True at level 1 or higher, so it also holds at levels 2 and 3.
     */
    public static boolean isLevelOne() {
	if (getTrace().getLevel() >= 1) {
	    return true;
	}

	return false;
    }

    public static boolean isLevelThree() {
	if (getTrace().getLevel() >= 3) {
	    return true;
	}

	return false;
    }

    public static boolean isLevelTwo() {
	if (getTrace().getLevel() >= 2) {
	    return true;
	}

	return false;
    }

    public boolean isLoggingOn() {
	return getLogFlag();
    }

    public static boolean isOn() {
	return getTrace().isTraceOn();
    }

    /**
     * Every basic printing method checks this, so level 0 silences all output, whatever level
     * argument a show call passes.
     */
    public boolean isTraceOn() {
	if (getLevel() > 0) {
	    return true;
	}

	return false;
    }

    /**
     * True only for a TraceBuffer, which close always closes.
     */
    public boolean isUsingBuffer() {
	return (getOut() instanceof TraceBuffer);
    }

    public boolean isUsingSystemOut() {
	return getOut().isUsingSystemOut();
    }

    public void levelOne() {
	setLevel(1);
    }

    public void levelThree() {
	setLevel(3);
    }

    public void levelTwo() {
	setLevel(2);
    }

    public static void log(Object anObject) {
	getTrace().basicLog(anObject);
    }

    public void logFlagOff() {
	setLogFlag(false);
    }

    public void logFlagOn() {
	setLogFlag(true);
    }

    public static int logSize() {
	return getTrace().basicLogSize();
    }

    /**
     * Needs at least one argument. "on" turns tracing on before printing so the message appears;
     * any other value prints before turning it off, so that message appears only if tracing was
     * already on.
     */
    public static void main(String[] args) {
	if (args[0].equalsIgnoreCase("on")) {
	    traceOn();
	    show("trace_is_now_on");
	} else {
	    show("turning_trace_off");
	    traceOff();
	}
    }

    public void noTrace() {
	setLevel(0);
    }

    /**
     * FileOutputStream creates or truncates the file, and a failure to open it propagates as an
     * IOException with out left unchanged.
     */
    public static void openTraceFile(String aFileName) throws IOException {
	FileOutputStream aFileStream = new FileOutputStream(aFileName);
	getTrace().setOut(aFileStream);
    }

    /**
     * Centers the title in about 80 columns. For "Query", half is (80 - 5) / 2 = 37, which gives
     * 37 '=' signs, the title, then 37 more, 79 characters in all. A title of 80 or more
     * characters makes half zero or negative, and then only the title is printed.
     */
    public void printSection(String aTitle) {
	String aString = (aTitle == null) ? "" : aTitle;
	StringBuffer aBuffer = new StringBuffer();
	int half = (80 - aString.length()) / 2;

	for (int i = 0; i < half; i++) {
	    aBuffer.append("=");
	}

	aBuffer.append(aString);

	for (int i = 0; i < half; i++) {
	    aBuffer.append("=");
	}

	getOut().println(aBuffer.toString());
    }

    /**
     * Writes "[thread <hash>] " with no line break, as a prefix for whatever the caller prints
     * next. Callers hold the lock, which keeps the prefix on the same line as their output.
     */
    public void printThread() {
	if (!isIncludingThreadInTrace()) {
	    return;
	}

	Thread aThread = Thread.currentThread();
	getOut().print("[");
	getOut().print(aThread);
	getOut().print(" <");
	getOut().print(aThread.hashCode());
	getOut().print(">] ");
    }

    /**
     * Closes the current destination before dropping the instance; the next getTrace starts over
     * with default settings and tracing off.
     */
    public static void reset() {
	close();
	soleInstance = null;
    }

    private void resetQueryLog() {
	// Setting the field to null rather than clearing it means getQueryLog builds the next vector.
	queryLog = null;
    }

    private void setLevel(int i) {
	level = i;
    }

    private void setLogFlag(boolean aFlag) {
	logFlag = aFlag;
    }

    public void setOut(Printable anOut) {
	out = anOut;
    }

    /**
     * Each stream overload wraps its target in a new OutputDevice, and the previous destination is
     * simply replaced.
     */
    public void setOut(FileOutputStream aStream) {
	out = new OutputDevice(aStream);
    }

    public void setOut(PrintStream aStream) {
	out = new OutputDevice(aStream);
    }

    public void setOut(StringBuffer aBuffer) {
	out = new OutputDevice(aBuffer);
    }

    public void setToSystemOut() {
	setOut(System.out);
    }

    /**
     * Routes output through a TraceBuffer, which makes isUsingBuffer true and makes close close
     * it.
     */
    public void setToTraceBuffer() {
	setOut(new TraceBuffer());
    }

    public void setToTraceBuffer(FileOutputStream aStream) {
	setOut(new TraceBuffer(aStream));
    }

    public void setToTraceBuffer(PrintStream aStream) {
	setOut(new TraceBuffer(aStream));
    }

    public void setToTraceBuffer(StringBuffer aBuffer) {
	setOut(new TraceBuffer(aBuffer));
    }

    public void setTraceOff() {
	setLevel(0);
    }

    /**
     * Sets level 1, which prints any show call whose level argument is 1 or less.
     */
    public void setTraceOn() {
	setLevel(1);
    }

    public static void show() {
	getTrace().basicShow();
    }

    public static void show(byte[] aByteArray) {
	// There is no byte array basicShow, so this call resolves to the Object overload, and so do
	// the char and double array forms.
	getTrace().basicShow("", aByteArray);
    }

    public static void show(byte[] aByteArray, int anInteger) {
	// Example: at level 2, a call with 3 prints nothing and a call with 2 goes on; basicShow still
	// requires a level above zero.
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", aByteArray);
	}
    }

    public static void show(char[] aChar) {
	getTrace().basicShow("", aChar);
    }

    public static void show(char[] aChar, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", aChar);
	}
    }

    public static void show(double[] aDouble) {
	getTrace().basicShow("", aDouble);
    }

    public static void show(double[] aDouble, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", aDouble);
	}
    }

    public static void show(float[] aFloatArray) {
	getTrace().basicShow("", aFloatArray);
    }

    public static void show(float[] aFloatArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", aFloatArray);
	}
    }

    public static void show(int[] anIntegerArray) {
	getTrace().basicShow("", anIntegerArray);
    }

    public static void show(int[] anIntegerArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", anIntegerArray);
	}
    }

    public static void show(long[] aLongArray) {
	getTrace().basicShow("", aLongArray);
    }

    public static void show(long[] aLongArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", aLongArray);
	}
    }

    public static void show(Object[] anObjectArray) {
	getTrace().basicShow("", anObjectArray);
    }

    public static void show(Object[] anObjectArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", anObjectArray);
	}
    }

    public static void show(char aChar) {
	// Primitives are boxed so they can go through the Object overload, which prints them with the
	// comment.
	getTrace().basicShow("", new Character(aChar));
    }

    public static void show(char aChar, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", new Character(aChar));
	}
    }

    public static void show(double aDouble) {
	getTrace().basicShow("", new Double(aDouble));
    }

    public static void show(double aDouble, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", new Double(aDouble));
	}
    }

    public static void show(float aFloat) {
	getTrace().basicShow("", new Float(aFloat));
    }

    public static void show(float aFloat, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", new Float(aFloat));
	}
    }

    public static void show(int anInteger) {
	getTrace().basicShow("", new Integer(anInteger));
    }

    public static void show(int anInteger, int anInteger2) {
	if (getTrace().getLevel() >= anInteger2) {
	    getTrace().basicShow("", new Integer(anInteger));
	}
    }

    public static void show(long aLong) {
	getTrace().basicShow("", new Long(aLong));
    }

    public static void show(long aLong, int anInteger) {

	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", new Long(aLong));
	}
    }

    public static void show(Exception anException) {
	// The Exception is passed with no object, no method and no stack, so it prints as "EXCEPTION
	// OCCURRED => >><unknown method> " followed by the message.
	showException(anException, null, null, false);
    }

    public static void show(Object anObject) {
	getTrace().basicShow("", anObject);
    }

    public static void show(Object anObject, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", anObject);
	}
    }

    public static void show(String aComment, byte[] aByteArray) {
	getTrace().basicShow(aComment, aByteArray);
    }

    public static void show(String aComment, byte[] aByteArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, aByteArray);
	}
    }

    public static void show(String aComment, char[] aChar) {
	getTrace().basicShow(aComment, aChar);
    }

    public static void show(String aComment, char[] aChar, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, aChar);
	}
    }

    public static void show(String aComment, double[] aDouble) {
	getTrace().basicShow(aComment, aDouble);
    }

    public static void show(String aComment, double[] aDouble, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, aDouble);
	}
    }

    public static void show(String aComment, float[] aFloatArray) {
	getTrace().basicShow(aComment, aFloatArray);
    }

    public static void show(String aComment, float[] aFloatArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, aFloatArray);
	}
    }

    public static void show(String aComment, int[] anIntegerArray) {
	getTrace().basicShow(aComment, anIntegerArray);
    }

    public static void show(String aComment, int[] anIntegerArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, anIntegerArray);
	}
    }

    public static void show(String aComment, long[] aLongArray) {
	getTrace().basicShow(aComment, aLongArray);
    }

    public static void show(String aComment, long[] aLongArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, aLongArray);
	}
    }

    public static void show(String aComment, Object[] anObjectArray) {
	getTrace().basicShow(aComment, anObjectArray);
    }

    public static void show(String aComment, Object[] anObjectArray, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, anObjectArray);
	}
    }

    public static void show(String aComment, char aChar) {
	getTrace().basicShow(aComment, new Character(aChar));
    }

    public static void show(String aComment, char aChar, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, new Character(aChar));
	}
    }

    public static void show(String aComment, double aDouble) {
	getTrace().basicShow(aComment, new Double(aDouble));
    }

    public static void show(String aComment, double aDouble, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, new Double(aDouble));
	}
    }

    public static void show(String aComment, float aFloat) {
	getTrace().basicShow(aComment, new Float(aFloat));
    }

    public static void show(String aComment, float aFloat, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, new Float(aFloat));
	}
    }

    public static void show(String aComment, int anInteger) {
	getTrace().basicShow(aComment, new Integer(anInteger));
    }

    public static void show(String aComment, int anInteger, int anInteger2) {
	if (getTrace().getLevel() >= anInteger2) {
	    getTrace().basicShow(aComment, new Integer(anInteger));
	}
    }

    public static void show(String aComment, long aLong) {
	getTrace().basicShow(aComment, new Long(aLong));
    }

    public static void show(String aComment, long aLong, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, new Long(aLong));
	}
    }

    public static void show(String aComment, Object anObject) {
	getTrace().basicShow(aComment, anObject);
    }

    public static void show(String aComment, Object anObject, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, anObject);
	}
    }

    /**
     * Consumes the enumeration even when nothing prints? No: basicShow checks the level first, so
     * the enumeration is left unread while tracing is off.
     */
    public static void show(String aComment, Enumeration aCollection) {
	getTrace().basicShow(aComment, aCollection);
    }

    public static void show(String aComment, boolean aBoolean) {
	getTrace().basicShow(aComment, new Boolean(aBoolean));
    }

    public static void show(String aComment, boolean aBoolean, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow(aComment, new Boolean(aBoolean));
	}
    }

    public static void show(Enumeration aCollection) {
	getTrace().basicShow("", aCollection);
    }

    public static void show(boolean aBoolean) {
	getTrace().basicShow("", new Boolean(aBoolean));
    }

    public static void show(boolean aBoolean, int anInteger) {
	if (getTrace().getLevel() >= anInteger) {
	    getTrace().basicShow("", new Boolean(aBoolean));
	}
    }

    public static void showException(Exception anException, Object anObject, String aString) {
	showException(anException, anObject, aString, false);
    }

    /**
     * Passing true for aFlag also prints the full stack trace after the summary line.
     */
    public static void showException(Exception anException, Object anObject, String aString, boolean aFlag) {
	getTrace().basicShowException(anException, anObject, aString, aFlag);
    }

    /**
     * Leaves the object out, so the header has no class name before ">>".
     */
    public static void showException(Exception anException, String aString, boolean aFlag) {
	getTrace().basicShowException(anException, null, aString, aFlag);
    }

    public static void showLine() {
	getTrace().basicShowLine();
    }

    public static void showSection(String aTitle) {
	getTrace().basicShowSection(aTitle);
    }

    public static void showStack(Exception e) {
	getTrace().basicShowStack(e);
    }

    /**
     * The level is checked here before the instance method is called, and a null second object
     * leaves nothing printed after the comment.
     */
    public static void showWithClass(String aComment, Object anObject, int anInt) {
	if (getTrace().getLevel() >= anInt) {
	    getTrace().basicShowWithClass(aComment, anObject, null);
	}
    }

    public static void showWithClass(String aComment, Object anObject, Object anObject2, int anInt) {
	if (getTrace().getLevel() >= anInt) {
	    getTrace().basicShowWithClass(aComment, anObject, anObject2);
	}
    }

    /**
     * Turns logging on and empties the log, which discards anything collected earlier.
     */
    public static void startLog() {
	getTrace().basicStartLog();
    }

    public static void stopLog() {
	getTrace().basicStopLog();
    }

    public static void traceLevelOne() {
	getTrace().levelOne();
    }

    public static void traceLevelThree() {
	getTrace().levelThree();
    }

    public static void traceLevelTwo() {
	getTrace().levelTwo();
    }

    /**
     * Synchronized on the class, which serializes this with traceOn and getTrace.
     */
    public synchronized static void traceOff() {
	getTrace().setTraceOff();
    }

    public synchronized static void traceOn() {
	getTrace().setTraceOn();
    }

    /**
     * Sends output to System.out, which close then leaves open.
     */
    public static void useSystemOut() {
	getTrace().setToSystemOut();
    }

    /**
     * Uses a default TraceBuffer; the overloads below give it a file stream, a print stream or a
     * StringBuffer as its target.
     */
    public static void useTraceBuffer() {
	getTrace().setToTraceBuffer();
    }

    public static void useTraceBuffer(FileOutputStream aStream) {
	getTrace().setToTraceBuffer(aStream);
    }

    public static void useTraceBuffer(PrintStream aStream) {
	getTrace().setToTraceBuffer(aStream);
    }

    public static void useTraceBuffer(StringBuffer aBuffer) {
	getTrace().setToTraceBuffer(aBuffer);
    }
}
