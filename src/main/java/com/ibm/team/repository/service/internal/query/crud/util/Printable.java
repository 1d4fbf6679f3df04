/*
 * Declares the text sink used by OutputDevice: print and println for each primitive type, char[]
 * and Object, plus newLine, flush, close, and a check for whether output goes to System.out.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface Printable {

	void close();

	void flush();

	boolean isUsingSystemOut();

	void newLine();

	void print(char[] aChar);

	void print(char aChar);

	void print(double aDouble);

	void print(float aFloat);

	void print(int anInt);

	void print(long aLong);

	void print(Object anObject);

	void print(boolean aBoolean);

	void println();

	void println(char[] aChar);

	void println(char aChar);

	void println(double aDouble);

	void println(float aFloat);

	void println(int anInt);

	void println(long aLong);

	void println(Object anObject);

	void println(boolean aBoolean);
}
