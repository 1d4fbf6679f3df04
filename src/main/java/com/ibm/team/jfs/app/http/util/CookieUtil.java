package com.ibm.team.jfs.app.http.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * Static helpers to write Set-Cookie header values and to read cookies sent with a request.
 * Cookie values are percent-encoded with {@link UriUtil#encode(String)} when written and decoded
 * when read.
 */
public final class CookieUtil {

    private CookieUtil() {
        // static helpers only
    }

    /**
     * Builds the value of a Set-Cookie header.
     * 
     * @param name the cookie name
     * @param value the cookie value, null for an empty value
     * @param path the cookie path, null for none
     * @param expires the expiry date, null for a session cookie
     * @return the header value
     */
    public static String createSetCookieHeader(String name, String value, String path, Date expires) {
        StringBuilder header = new StringBuilder(name).append('=');
        if (value != null) {
            // Encoding stops ';', ',', spaces or quotes in the value from ending the cookie early.
            // getCookieValue decodes it again.
            header.append(UriUtil.encode(value));
        }
        if (path != null && path.length() > 0) {
            header.append("; Path=").append(path); //$NON-NLS-1$
        }
        if (expires != null) {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the day and month names in English, as the header format requires.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US); //$NON-NLS-1$
            format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
            header.append("; Expires=").append(format.format(expires)); //$NON-NLS-1$
        }
        return header.toString();
    }

    /**
     * Returns the value of a cookie from the Cookie headers of a request.
     * 
     * @param request the request
     * @param name the cookie name
     * @return the decoded value, or null if the request has no such cookie
     */
    public static String getCookieValue(HttpRequest request, String name) {
        for (Header header : request.getHeaders("Cookie")) { //$NON-NLS-1$
            for (String cookie : header.getValue().split(";")) { //$NON-NLS-1$
                int eq = cookie.indexOf('=');
                // eq > 0 skips pieces that have no name. Names compare case-sensitively, and the
                // first match across all Cookie headers wins.
                if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                    String value = cookie.substring(eq + 1).trim();
                    // Requires a length above 1 so that a lone '"' is not taken as a quoted empty
                    // value.
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
                        value = value.substring(1, value.length() - 1);
                    }
                    return UriUtil.decode(value);
                }
            }
        }
        return null;
    }
}
