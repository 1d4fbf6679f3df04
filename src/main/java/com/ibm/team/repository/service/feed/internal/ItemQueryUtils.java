/*
 * Builds a cache key string from a query parameter map whose keys are Strings and whose values are
 * String arrays, so equal parameter sets give the same key.
 */
package com.ibm.team.repository.service.feed.internal;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class ItemQueryUtils
{
    public static String buildCacheKey(Map queryParms)
    {
        if (queryParms == null)
        {
            throw new IllegalArgumentException("queryParms must not be null"); //$NON-NLS-1$
        }

        final StringBuffer buf = new StringBuffer(256);
        final Set queryKeys = queryParms.keySet();
        String[] keys = new String[queryKeys.size()];

        keys = (String[]) queryKeys.toArray(keys);

        // Sorting makes the key independent of map order, e.g. {b=[2], a=[1,3]} gives
        // "a=1,a=3,b=2,"; a key with an empty array adds nothing to the key.
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++)
        {
            String[] values = (String[]) queryParms.get(keys[i]);

            for (int j = 0; j < values.length; j++)
            {
                buf.append(String.format("%s=%s,", keys[i], values[j])); //$NON-NLS-1$
            }
        }

        return buf.toString();
    }
}
