/*
 * Describes an Atom text construct: a string plus a Type saying whether it is text, HTML or XHTML.
 */
package com.ibm.team.repository.service.feed;

/**
 * An interface for a Text element in an atom feed
 */
public interface IFeedText {

	/**
	 * Closed set of text types; the private constructor limits instances to the three constants,
	 * and toString gives the type attribute value.
	 */
	public static final class Type {

		private final String _type;

		public static final Type TEXT = new Type("text");
		public static final Type HTML = new Type("html");
		public static final Type XHTML = new Type("xhtml");

		private Type(String type) {
			_type = type;
		}

		public String toString() {
			return _type;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return _type.hashCode();
		}

	}

    void setText(String text);

	void setType(Type type);
	
	Type getType();
	
	String getText();

}
