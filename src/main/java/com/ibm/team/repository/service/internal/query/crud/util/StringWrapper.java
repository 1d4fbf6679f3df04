package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * 	Wrapper for a string. Has a larger, more varied set of 
 * 	methods than String. Easier to understand and use.
 */
public class StringWrapper {

	String fString;

	/**
	 * 	Create an instance wrapping aString. 
	 */
	public StringWrapper(String aString) {
		string(aString);
	}

	/**
	 * 	Answer a VapStringReader on the receiver. 
	 */
	public VapStringReader createReader() {
		return new VapStringReader(string());
	}

	/**
	 * Answer the value of fString
	 */
	public String string() {
		return fString;
	}

	/**
	 * Set the value of fString
	 */
	public void string(String aString) {
		fString = aString;
	}

	/**
	 *	Copy the string but delete any Blank characters 
	 */
	public String zapBlanks() {

		VapStringReader in = createReader();
		StringBuffer out = new StringBuffer();
		char aChar;

		// Only the space character is dropped; tabs, newlines and other whitespace are kept.
		while (!in.atEnd()) {
			aChar = in.next();
			if (aChar != ' ')
				out.append(aChar);
		}
		return out.toString();
	}

	public String toString() {
		StringBuffer aBuffer  = new StringBuffer();
		aBuffer.append(ClassName.name(this));
        aBuffer.append("(").append(string()).append(")");
		return aBuffer.toString();
	}
}
