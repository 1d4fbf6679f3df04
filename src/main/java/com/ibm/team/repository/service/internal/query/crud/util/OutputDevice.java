/*
 * Sends print and println output to a StringBuffer if one is set, otherwise to a PrintWriter if
 * one is set, and drops it when neither is set. The no-argument constructor targets System.out. A
 * PrintStream is wrapped in an auto-flushing PrintWriter and is also remembered so
 * isUsingSystemOut can compare it by identity. A FileOutputStream is wrapped without auto-flush.
 * close and flush act only on the writer.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public class OutputDevice implements Printable {

	/**
	 * When non-null, this takes precedence over printWriter in every print method.
	 */
	private StringBuffer stringBuffer;
	private PrintWriter printWriter;
	/**
	 * Only set by the PrintStream constructor or its setter; it is read only by isUsingSystemOut.
	 */
	private PrintStream printStream;

	public OutputDevice() {
		this(System.out);
	}

	public OutputDevice(FileOutputStream aStream) {
		// There is no auto-flush here, so output may stay buffered until flush or close is called.
		this(new PrintWriter(aStream));
	}

	public OutputDevice(PrintStream aStream) {
		// With auto-flush on, each writer println flushes to the stream.
		this(new PrintWriter(aStream, true));
		this.setPrintStream(aStream);
	}

	public OutputDevice(PrintWriter aWriter) {
		this.setPrintWriter(aWriter);
	}

	public OutputDevice(StringBuffer aBuffer) {
		this.setStringBuffer(aBuffer);
	}

	public void close() {
		// A device built on a StringBuffer has no writer, so this does nothing; for the default
		// device it closes the writer around System.out.
		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().close();
		}
	}

	public void flush() {
		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().flush();
		}
	}

	private String getNewLine() {
		// Gives the platform line separator, which is used both for newLine and for buffer-backed
		// println.
		return System.getProperties().getProperty("line.separator");
	}

	public PrintStream getPrintStream() {
		return this.printStream;
	}

	public PrintWriter getPrintWriter() {
		return printWriter;
	}

	public StringBuffer getStringBuffer() {
		return stringBuffer;
	}

	private boolean isUsingPrintWriter() {
		if (this.printWriter != null) {
			return true;
		}
		return false;
	}

	private boolean isUsingStringBuffer() {
		if (this.stringBuffer != null) {
			return true;
		}
		return false;
	}

	public boolean isUsingSystemOut() {
		if (this.getPrintStream() == null) {
			return false;
		}

		// Checks identity with System.out, so a different stream writing to the same place still
		// gives false.
		if (this.getPrintStream() == System.out) {
			return true;
		} else {
			return false;
		}
	}

	public void newLine() {
		this.print(this.getNewLine());
	}

	public void print(char[] aChar) {
		// Every print overload follows the same pattern: append to the buffer and return, else
		// print to the writer, else discard.
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(aChar);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(aChar);
		}
	}

	public void print(char aChar) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(aChar);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(aChar);
		}
	}

	public void print(double aDouble) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(aDouble);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(aDouble);
		}
	}

	public void print(float aFloat) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(aFloat);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(aFloat);
		}
	}

	public void print(int anInt) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(anInt);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(anInt);
		}
	}

	public void print(long aLong) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(aLong);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(aLong);
		}
	}

	public void print(Object anObject) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(anObject);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(anObject);
		}
	}

	public void print(boolean aBoolean) {
		if (this.isUsingStringBuffer()) {
			this.getStringBuffer().append(aBoolean);
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().print(aBoolean);
		}
	}

	public void println() {
		if (this.isUsingStringBuffer()) {
			// Buffer output ends lines with getNewLine(); writer output uses the writer's own
			// println.
			this.getStringBuffer().append(this.getNewLine());
			return;
		}

		if (this.isUsingPrintWriter()) {
			this.getPrintWriter().println();
		}
	}

	public void println(char[] aChar) {
		this.print(aChar);
		this.println();
	}

	public void println(char aChar) {
		this.print(aChar);
		this.println();
	}

	public void println(double aDouble) {
		this.print(aDouble);
		this.println();
	}

	public void println(float aFloat) {
		this.print(aFloat);
		this.println();
	}

	public void println(int anInt) {
		this.print(anInt);
		this.println();
	}

	public void println(long aLong) {
		this.print(aLong);
		this.println();
	}

	public void println(Object anObject) {
		this.print(anObject);
		this.println();
	}

	public void println(boolean aBoolean) {
		this.print(aBoolean);
		this.println();
	}

	public void setPrintStream(PrintStream aStream) {
		this.printStream = aStream;
	}

	public void setPrintWriter(PrintWriter aWriter) {
		printWriter = aWriter;
	}

	public void setStringBuffer(StringBuffer aBuffer) {
		stringBuffer = aBuffer;
	}
}
