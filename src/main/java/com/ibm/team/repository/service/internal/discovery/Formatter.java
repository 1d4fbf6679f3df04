package com.ibm.team.repository.service.internal.discovery;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for formatting dates in XML and HTTP formats. Not for user
 * interface use.
 */

public class Formatter {
	/*
	 * Based on IBM format for GregorianCalendar, SimpleDateFormat formats
	 * timezone without the colon, but we require the colon. So we output
	 * timezone separately, inserting the colon, then concat with the date/time
	 * format.
	 */
	private static DateFormat XML_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * The "Z" pattern gives output such as "+0530"; toXmlString splits it after three characters
	 * to produce "+05:30".
	 */
	private static DateFormat XML_TIMEZONE_FORMAT = new SimpleDateFormat("Z");

	/**
	 * The XML date form with its offset ("+05:30" or "Z"), as toXmlString writes it.
	 */
	private static DateFormat XML_ZONED_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssXXX");

	// rfc 1123 format
	private static DateFormat HTTP_DATE_FORMAT = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

	/**
	 * SimpleDateFormat is not thread-safe, so each shared formatter is only used while holding its
	 * own lock.
	 */
	private static Object XML_DATE_LOCK;
	private static Object XML_TIMEZONE_LOCK;
	private static Object HTTP_DATE_FORMAT_LOCK;

	static {
		HTTP_DATE_FORMAT.setLenient(false);

		XML_DATE_FORMAT.setLenient(false);

		XML_ZONED_DATE_FORMAT.setLenient(false);

		XML_TIMEZONE_FORMAT.setLenient(false);

		XML_DATE_LOCK = new Object();
		XML_TIMEZONE_LOCK = new Object();
		HTTP_DATE_FORMAT_LOCK = new Object();
	}

	/**
	 * Parses a time string in XML schemaDateTime format. Note that whitespace
	 * before and after the string are not permitted. For more information on
	 * supported XML dates, see the XML Schema Part 2 specification, at
	 * http://www.w3.org/TR/xmlschema-2/#dateTime-lexical-representation. Also
	 * see a surprising description of how WS02 handles the time zone (it
	 * apparently ignores it and treats all times as local) at
	 * http://mssoapinterop.org/asmx/simple.asmx?op=echoDateTime.
	 * 
	 * @param date
	 *            the string containing the date.
	 * @return a <code>Date</code> object containing the date.
	 * @exception ParseException
	 *                If the specified date string has no format matching the
	 *                supported XML dates.
	 *  
	 */
	public static final Date parseXmlString(String date) throws ParseException {
		synchronized (XML_DATE_LOCK) {
			try {
				// An offset, when the string has one, gives the instant.
				return XML_ZONED_DATE_FORMAT.parse(date);
			} catch (ParseException e) {
				return XML_DATE_FORMAT.parse(date);
			}
		}
	}

	/**
	 * Returns the current time as a string in XML schemaDateTime format. For
	 * more information on supported XML dates, see the XML Schema Part 2
	 * specification, at
	 * http://www.w3.org/TR/xmlschema-2/#dateTime-lexical-representation.
	 * 
	 * @return the formatted date string.
	 *  
	 */
	public static final String toXmlString() {
		return toXmlString(new Date(System.currentTimeMillis()));
	}

	/**
	 * Returns a time string in XML schemaDateTime format. For more information
	 * on supported XML dates, see the XML Schema Part 2 specification, at
	 * http://www.w3.org/TR/xmlschema-2/#dateTime-lexical-representation.
	 * 
	 * @param date
	 *            the date to format.
	 * @return the formatted date string.
	 *  
	 */
	public static final String toXmlString(Date date) {
		String tz = "";
		synchronized (XML_TIMEZONE_LOCK) {
			tz = XML_TIMEZONE_FORMAT.format(date);
		}
		// Inserting missing colon,
		// assumes timezone is XXX... followed by XX (means no timezone)
		tz = tz.substring(0, 3) + ":" + tz.substring(3);

		String dateValue = "";
		synchronized (XML_DATE_LOCK) {
			dateValue = XML_DATE_FORMAT.format(date);
		}
		// The date part and the offset are formatted under separate locks, but both come from the
		// same Date, so they stay consistent.
		return dateValue + tz;
	}

	/**
	 * Returns a time string in XML schemaDateTime format. For more information
	 * on supported XML dates, see the XML Schema Part 2 specification, at
	 * http://www.w3.org/TR/xmlschema-2/#dateTime-lexical-representation.
	 * Returns empty string when passed a null value.
	 * 
	 * @param date
	 *            the timestamp to format.
	 * @return the formatted date string.
	 *  
	 */
	public static final String toXmlString(Timestamp date) {
		if (date == null) {
			return "";
		}
		return toXmlString((Date) date);
	}

	/**
	 * Parses a time string in Internet common header format (RFC 1123). Note
	 * that whitespace before and after the string are not permitted. For more
	 * information on HTTP date header, see RFC 2616. This specification can be
	 * found at http://www.w3.org/Protocols/rfc2616/rfc2616-sec3.html#sec3.3.
	 * 
	 * @param date
	 *            the string containing the date.
	 * @return a <code>Date</code> object containing the date.
	 *  
	 */
	public static final Date parseInternetString(String date)
			throws ParseException {
		synchronized (HTTP_DATE_FORMAT_LOCK) {
			return HTTP_DATE_FORMAT.parse(date);
		}
	}

	/**
	 * Returns the current time as a string in XML schemaDateTime format.
	 * 
	 * @return the formatted date string.
	 *  
	 */
	public static final String toXInternetString() {
		// Despite its name, this returns the XML format, not RFC 1123.
		return toXmlString(new Date(System.currentTimeMillis()));
	}

	/**
	 * Returns a time string in Internet common header format (RFC 1123), for
	 * the specified date.. This language is not localizable, per RFC.
	 * 
	 * @return the formatted date string.
	 *  
	 */
	public static final String toInternetString(Date date) {
		synchronized (HTTP_DATE_FORMAT_LOCK) {
			return HTTP_DATE_FORMAT.format(date);
		}
	}

	public static final String toInternetString(Timestamp date) {
		// Delegates to the Date overload so it produces the same RFC 1123 format.
		return toInternetString((Date) date);
	}
}
