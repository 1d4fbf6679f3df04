package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains various utility methods used by the scrubber process.
 * Utility methods in this class are re-usable and may be used by the scrubber utility and other utilities that want
 * to accept and parse parameters needed by the scrubber.
 */
public class ScrubberUtils {

	/**
	 * Expiration per item type, filled only by parseExpirationByType. A type named twice keeps the
	 * later value.
	 */
	private final Map<IItemType, Timestamp> _expirationByType = new HashMap<IItemType, Timestamp>();

	/**
	 * Expiration per category name, filled only by parseExpirationByCategory. A category named
	 * twice keeps the later value.
	 */
	private final Map<String, Timestamp> _expirationByCategory = new HashMap<String, Timestamp>();

	private Timestamp _defaultExpiration;

	private static final Log _logger = LogFactory.getLog(ScrubberUtils.class);

	/**
	 * This holds the regex text "\\s", so each single whitespace character splits. Two spaces in a
	 * row give an empty token, which is then logged as an invalid entry.
	 */
	private static final String _whitespace = Pattern.compile("\\s").pattern(); //$NON-NLS-1$

	private static final String _colon = Pattern.compile(":").pattern(); //$NON-NLS-1$


	/*
	 * Constructs the ScrubberUtils class for the Scrubber utilities operation
	 *
	 * @param expiration the default expiration time in seconds for events
	 * @param expirationByType the expiration times per item type parameter.  This parameter
	 *              is a string representation of the form:
	 *              "a.b.t:<time> a.b.t2:<time2> ..."
	 *              Example: "com.ibm.teamale.WorkItem:100 com.ibm.teamale.Document:200"
	 * @param expirationByCategory the expiration times per category.  This parameter is
	 * 				a string representation of the form:
	 *              "<category>:<time> <category2>:<time2>
	 *              Example: "retrieval:100 handshakes:300"
	 */
	public ScrubberUtils(final Integer expiration, final String expirationByType, final String expirationByCategory) {
		// Parse problems are logged rather than thrown. A bad entry leaves only that key unset,
		// and construction still succeeds.
		initialize(expiration, expirationByType, expirationByCategory);
	}

	/**
	 * Returns the time before the event expires based on the type of event
	 *
	 * @param type The event type
	 * @return The time that determines when events of the given type expire.
	 *  The return will be null if it does not find a valid expiration time for the given type
	 */
	public Timestamp changeEventExpirationByType(final IItemType type) {
		if (type == null) {
			return null;
		}
		return _expirationByType.get(type);
	}

	/**
	 * Returns the time it takes for a change event to expire based on the category of event
	 *
	 * @param category The event category
	 * @return The time it takes for an event to expire based on the category.
	 * The return will be null if it does not find a valid expiration time for the give category
	 */
	public Timestamp changeEventExpirationByCategory(final String category) {
		if (category == null) {
			return null;
		}
		final Timestamp value = _expirationByCategory.get(category);
		return value;
	}

	/**
	 * Returns the default time it takes for events to expire.
	 *
	 * @return The default time it takes for events to expire.
	 */
	public Timestamp changeEventExpirationDefault() {
		return _defaultExpiration;
	}

	/**
	 * Entries are separated by whitespace and use the form "name:seconds". Malformed entries,
	 * unknown types and non-numeric times are each logged and skipped.
	 */
	private void parseExpirationByType(final String expirationSpec) {
		if (expirationSpec != null && expirationSpec.length() != 0) {
			final String[] specs = expirationSpec.split(_whitespace);

			for (String s : specs) {
				final String[] typeSpec = s.split(_colon);
				// Only entries that split into exactly two parts are accepted. "a" (one part) and
				// "a:1:2" (three parts) both take the error branch.
				if (typeSpec != null && typeSpec.length != 0 && typeSpec.length != 1 && typeSpec.length <= 2) {
					// Parse the "a.b.t" type string to an IItemType object
					final IItemType itemType = ItemUtil.nameToItemType(typeSpec[0]);
					// The type name could not be resolved to an item type, so this entry is logged
					// and skipped.
					if (itemType == null) {
						final String message = NLS.bind(Messages.getServerString("ScrubberUtils.ErrorInvalidTypeExpiration"), typeSpec[0], expirationSpec); //$NON-NLS-1$
						_logger.error(message);
					} else {
						final Timestamp expirationTime = extractTimestamp(typeSpec[1]);
						if (expirationTime != null) {
							_expirationByType.put(itemType, expirationTime);
						}
					}
				} else {
					final String message = NLS.bind(Messages.getServerString("ScrubberUtils.ErrorInvalidTypeExpiration"), s, expirationSpec); //$NON-NLS-1$
					_logger.error(message);
				}
			}
		}
	}

	/**
	 * Same format and error handling as parseExpirationByType. The category text is stored as
	 * given, without validation.
	 */
	private void parseExpirationByCategory(final String expirationSpec) {
		if (expirationSpec != null && expirationSpec.length() != 0) {
			final String[] specs = expirationSpec.split(_whitespace);

			for (String s : specs) {
				final String[] typeSpec = s.split(_colon);
				if (typeSpec != null && typeSpec.length != 0 && typeSpec.length != 1 && typeSpec.length <= 2) {
					final String category = typeSpec[0];
					final Timestamp expirationTime = extractTimestamp(typeSpec[1]);
					if (expirationTime != null) {
						_expirationByCategory.put(category, expirationTime);
					}
				} else {
					final String msg = NLS.bind(Messages.getServerString("ScrubberUtils.ErrorInvalidCategoryExpiration"), //$NON-NLS-1$
							s);
					_logger.error(msg);
				}
			}
		}
	}

	/**
	 * The seconds value is converted to a Timestamp in milliseconds, for example "100" becomes
	 * 100000. Returns null after logging if the text is not an int.
	 */
	private Timestamp extractTimestamp(final String timeSpec) {
		Timestamp expirationTime = null;
		try {
			// The value must fit in an int. It is widened to long before the multiplication, so
			// 2147483647 * 1000 cannot overflow.
			final long seconds = Integer.parseInt(timeSpec);
			expirationTime = new Timestamp(seconds * 1000L);
		} catch (NumberFormatException e) {
			final String msg = NLS.bind(Messages.getServerString("ScrubberUtils.ErrorInvalidTimeExpiration"), timeSpec, //$NON-NLS-1$
					new String[] { e.getMessage() });
			_logger.error(msg);
		}
		return expirationTime;
	}

	private void initialize(final Integer expiration, final String expirationByType, final String expirationByCategory) {
		// Each parser has its own guard, so a runtime failure in the type spec does not prevent
		// the category spec from being parsed.
		try {
			parseExpirationByType(expirationByType);
		} catch (RuntimeException e) {
			final String msg = NLS.bind(Messages.getServerString("ScrubberUtils.ErrorTypeExpiration"),//$NON-NLS-1$
					expirationByType, e.getMessage());
			_logger.error(msg, e);
		}

		try {
			parseExpirationByCategory(expirationByCategory);
		} catch (RuntimeException e) {
			final String msg = NLS.bind(Messages.getServerString("ScrubberUtils.ErrorCategoryExpiration"), //$NON-NLS-1$
					expirationByCategory, e.getMessage());
			_logger.error(msg, e);
		}

		// The default expiration is given in seconds
		final long expiresTime = expiration;
		// expiration must be non-null, because unboxing it above throws on null. For example, 3600
		// seconds becomes Timestamp(3600000).
		_defaultExpiration = new Timestamp(expiresTime * 1000L);
	}
}
