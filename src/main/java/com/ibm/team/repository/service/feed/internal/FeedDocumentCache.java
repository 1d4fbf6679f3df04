package com.ibm.team.repository.service.feed.internal;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of rendered feed documents, keyed by feed format and the query provider's cache key.
 * Each document expires at the time it was stored with; at most {@link #MAX_DOCUMENTS} documents
 * are kept, the least recently used one going first.
 */
class FeedDocumentCache {

    /** The shared cache of the feed service. */
    static final FeedDocumentCache INSTANCE = new FeedDocumentCache();

    /** The largest number of documents kept. */
    static final int MAX_DOCUMENTS = 100;

    /** A cached document with its expiry and creation times. */
    private static final class CachedDocument {
        final String document;
        final long expires;
        final long created;

        CachedDocument(String document, long expires, long created) {
            this.document = document;
            this.expires = expires;
            this.created = created;
        }
    }

    /**
     * Access order (the third argument, true) makes every get move its entry to the end. Eviction
     * therefore drops the least recently used document, not the oldest stored. Reads change the
     * map too, which is why every method is synchronized.
     */
    private final Map<String, CachedDocument> documents = new LinkedHashMap<String, CachedDocument>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedDocument> eldest) {
            // Checked after each put. Only the eldest entry is dropped, which keeps the size at
            // MAX_DOCUMENTS.
            return size() > MAX_DOCUMENTS;
        }
    };

    private FeedDocumentCache() {
    }

    /**
     * Returns the cached document, or null when none is cached or it has expired.
     *
     * @param format the feed format name
     * @param key the query provider's cache key
     */
    synchronized String get(String format, String key) {
        CachedDocument cached = lookup(format, key);
        return cached != null ? cached.document : null;
    }

    /**
     * Caches a document until the given time, replacing any document under the same key.
     *
     * @param format the feed format name
     * @param expires when the document stops being valid
     * @param key the query provider's cache key
     * @param document the rendered document
     */
    synchronized void put(String format, Date expires, String key, String document) {
        // Incomplete arguments are ignored silently, and nothing is cached.
        if (key == null || document == null || expires == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Expired documents are purged first, so they do not count towards MAX_DOCUMENTS and push
        // valid ones out.
        removeExpired(now);
        documents.put(mapKey(format, key), new CachedDocument(document, expires.getTime(), now));
    }

    /**
     * Returns a value that identifies the cached version of a document (used as its ETag): it
     * changes whenever the document is stored again. Null when nothing valid is cached.
     *
     * @param format the feed format name
     * @param key the query provider's cache key
     */
    synchronized String getKey(String format, String key) {
        CachedDocument cached = lookup(format, key);
        if (cached == null) {
            return null;
        }
        // For example, format ATOM, a key hashing to 0x1f and a creation time of 255 ms give
        // "ATOM-1f-ff". Two stores of one key within the same millisecond yield the same value.
        return format + '-' + Integer.toHexString(key.hashCode()) + '-' + Long.toHexString(cached.created);
    }

    /**
     * Returns how many milliseconds the cached document remains valid, or -1 when nothing valid
     * is cached.
     *
     * @param format the feed format name
     * @param key the query provider's cache key
     */
    synchronized long getTimeout(String format, String key) {
        CachedDocument cached = lookup(format, key);
        if (cached == null) {
            return -1;
        }
        // Clamped at 0 in case the clock passes the expiry after lookup checked it.
        return Math.max(0, cached.expires - System.currentTimeMillis());
    }

    private CachedDocument lookup(String format, String key) {
        if (key == null) {
            return null;
        }
        String mapKey = mapKey(format, key);
        CachedDocument cached = documents.get(mapKey);
        // A document counts as expired at its expiry time itself, not only after it. An expired
        // document is removed as soon as it is looked up.
        if (cached != null && cached.expires <= System.currentTimeMillis()) {
            documents.remove(mapKey);
            return null;
        }
        return cached;
    }

    private void removeExpired(long now) {
        for (Iterator<CachedDocument> it = documents.values().iterator(); it.hasNext();) {
            if (it.next().expires <= now) {
                it.remove();
            }
        }
    }

    private static String mapKey(String format, String key) {
        // The newline separates format and key in the map key, so ("RSS", "q") gives "RSS\nq".
        return format + '\n' + key;
    }
}
