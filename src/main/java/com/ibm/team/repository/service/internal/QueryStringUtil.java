package com.ibm.team.repository.service.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parse a query string into a map from parameter name to a list of values.  
 *  
 *
 */
public class QueryStringUtil {
    private static final String ENCODING = "UTF-8";
    /**
     * Private constructor blocks instantiation.
     */
    private QueryStringUtil() {       
    }

    @SuppressWarnings("unchecked")
    public static Map<String, List<String>> parseQueryString(String queryString) { 
        if (queryString == null || queryString.length() == 0) {
            // A null or empty query string yields the shared immutable empty map, so callers must
            // not add to the result.
            return Collections.EMPTY_MAP;
        }
        // index variable to advance through the querystring
        int start = 0;
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        while (true) {
            // For example "a=1&&b&a=2" gives a=[1,2] and b=[null]; the empty segment between "&&"
            // is skipped.
            int idx = queryString.indexOf('&', start);
            if (idx == -1) {
                // we are on the last param
                String param = queryString.substring(start);
                // The last segment is added even when it is empty (only reachable via a non-empty
                // tail), so no special case is needed here.
                addParam(param, params);
                return params;
            }
            if (idx != start) { // skip empty parameters
                String param = queryString.substring(start, idx);
                addParam(param, params);
            }
            
            start = idx + 1;
            // Stops here so a trailing '&' does not add an empty parameter.
            if (queryString.length() == start) {
                // there is a trailing '&'
                return params;
            }
        
        }
            
    }
    
    private static void addParam(String param, Map<String, List<String>> params) {
        // Only the first '=' splits key from value, so "k=a=b" gives key "k" and value "a=b".
        final int idx = param.indexOf('=');
        final String key;
        final String value;
        try {
            if (idx == -1) {
                // param is not of the form 'key=value'
                key = URLDecoder.decode(param, ENCODING);
                // A bare key is recorded with a null value, so lists may hold nulls.
                value = null;
            } else {
                key = URLDecoder.decode(param.substring(0, idx), ENCODING);
                // by java doc, UTF-8 should always be present.
                value = URLDecoder.decode(param.substring(idx + 1), ENCODING);
            }
        } catch (UnsupportedEncodingException e) {
            // Wrapped as unchecked because UTF-8 support is required of every Java platform.
            throw new RuntimeException(ENCODING + " should always be present", e);
        }
        List<String> l = params.get(key);
        if (l == null) {
            l = new ArrayList<String>();
            params.put(key, l);
        }
        // Repeated keys keep every value in the order they appear.
        l.add(value);
    }
}
