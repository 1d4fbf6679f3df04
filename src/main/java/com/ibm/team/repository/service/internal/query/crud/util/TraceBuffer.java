/*
 * Collects printed values as strings in a lazily created Vector and writes them to an OutputDevice
 * only when flush or close is called. Each print and println overload converts its argument to a
 * string and appends one entry. At flush time every entry is written and followed by a line break.
 * The device is set by a constructor or setOut, and getOut creates a plain OutputDevice if none
 * was set.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class TraceBuffer implements Printable{
	Vector strings;
	OutputDevice out;
public TraceBuffer() {
	super();
}
public TraceBuffer(FileOutputStream aStream) {
	super();
	setOut(aStream);
}
public TraceBuffer(PrintStream aStream) {
	super();
	setOut(aStream);
}
public TraceBuffer(StringBuffer aBuffer) {
	super();
	setOut(aBuffer);
}
public void addString(String aString) {
	getStrings().addElement(aString);
}
public void clear() {
	// Drops the Vector instead of emptying it; getStrings builds a new one on next use, so size()
	// then reports 0.
	strings = null;
}
public void close() {
	flush();
}
/**
 * Writes every buffered string to the output device, one per line, and empties the buffer.
 */
public void flush() {
	Enumeration e = getStrings().elements();
	OutputDevice anOut = getOut();
	while (e.hasMoreElements()) {
		anOut.print(e.nextElement());
		anOut.newLine();
	}
	// Clearing after writing means a second flush with no new prints writes nothing.
	clear();
}
public OutputDevice getOut() {
	if (out == null) {
		out = new OutputDevice();
	}
	return out;
}
public Vector getStrings() {
	if (strings == null) {
		strings = new Vector(10);
	}
	return strings;
}
public boolean isUsingSystemOut() {
	return getOut().isUsingSystemOut();
}
public void newLine() {
	// An empty entry becomes a blank line at flush, because flush adds the line break.
	addString("");
}
public void print(char[] aPrim) {
	addString(String.valueOf(aPrim));
}
public void print(char aPrim) {
	addString(String.valueOf(aPrim));
}
public void print(double aPrim) {
	addString(String.valueOf(aPrim));
}
public void print(float aPrim) {
	addString(String.valueOf(aPrim));
}
public void print(int aPrim) {
	addString(String.valueOf(aPrim));
}
public void print(long aPrim) {
	addString(String.valueOf(aPrim));
}
public void print(Object anObject) {
	addString(String.valueOf(anObject));
}
public void print(boolean aPrim) {
	addString(new Boolean(aPrim).toString());
}
public void println() {
	addString("");
}
public void println(char[] aPrim) {
	// No line break is stored here; it behaves exactly like print.
	print(aPrim);
}
public void println(char aPrim) {
	print(aPrim);
}
public void println(double aPrim) {
	print(aPrim);
}
public void println(float aPrim) {
	print(aPrim);
}
public void println(int aPrim) {
	print(aPrim);
}
public void println(long aPrim) {
	print(aPrim);
}
public void println(Object anObject) {
	print(anObject);
}
public void println(boolean aPrim) {
	print(aPrim);
}
public void setOut(FileOutputStream aStream) {
	out = new OutputDevice(aStream);
}
public void setOut(PrintStream aStream) {
	out = new OutputDevice(aStream);
}
public void setOut(StringBuffer aBuffer) {
	out = new OutputDevice(aBuffer);	
}
public int size() {
	return getStrings().size();
}
public String toString() {
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append(ClassShortName.name(this));
	aBuffer.append("(");
	// Reports the number of pending entries, not the characters written.
	aBuffer.append(size());
	aBuffer.append(")");
	return aBuffer.toString();
}
}
