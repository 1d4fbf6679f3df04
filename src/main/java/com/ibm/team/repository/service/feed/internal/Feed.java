package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.feed.IFeed;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.repository.service.feed.IFeedPerson;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A feed document: its header (id, title, update time, link, authors) and its entries, rendered
 * as an Atom 1.0 or an RSS 2.0 document.
 */
class Feed implements IFeed {

    /**
     * The document formats a feed is rendered in.
     */
    enum Format {
        /** RSS 2.0. */
        RSS,
        /** Atom 1.0. */
        ATOM;

        /**
         * @return the media type the rendered document is sent with
         */
        HttpUtil.MediaType toMediaType() {
            // The transport's media types have no Atom type; Atom documents go out as XML.
            return this == RSS ? HttpUtil.MediaType.RSS : HttpUtil.MediaType.XML;
        }
    }

    /** Prefix of the repository's own entry elements (see FeedEntry). */
    static final String SYNDICATION_PREFIX = "syndication"; //$NON-NLS-1$
    /** Namespace of the repository's own entry elements. */
    static final String SYNDICATION_NAMESPACE = "urn:com.ibm.team.repository:syndication"; //$NON-NLS-1$
    private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom"; //$NON-NLS-1$
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"; //$NON-NLS-1$

    private static Log _logger = LogFactory.getLog(Feed.class);

    private final Format _format;
    private final UUID _id;
    private final FeedText _title;
    private final Timestamp _updated;
    private final FeedLink _link;
    private final List<IFeedPerson> _authors = new ArrayList<IFeedPerson>();
    private final List<FeedEntry> _entries = new ArrayList<FeedEntry>();

    /**
     * Creates an empty feed.
     *
     * @param format the format {@link #render()} uses
     * @param id the feed id, must not be null
     * @param title the feed title, must not be null
     * @param updated when the feed was last updated, must not be null
     * @param link the link to the feed itself, may be null
     */
    Feed(Format format, UUID id, FeedText title, Timestamp updated, IFeedLink link) {
        if (format == null || id == null || title == null || updated == null) {
            throw new IllegalArgumentException("format, id, title and updated must not be null"); //$NON-NLS-1$
        }
        _format = format;
        _id = id;
        _title = title;
        _updated = updated;
        // The link must be a FeedLink, or this cast throws ClassCastException. A link without a
        // relation is marked as pointing to the feed itself.
        _link = (FeedLink) link;
        if (_link != null && _link.getRelation() == null) {
            _link.setRelation(IFeedLink.Relation.SELF);
        }
    }

    /** Adds an author listed at feed level. */
    public void addAuthor(IFeedPerson author) {
        if (author == null) {
            throw new IllegalArgumentException("author must not be null"); //$NON-NLS-1$
        }
        _authors.add(author);
    }

    /** @return the feed-level authors */
    public List<IFeedPerson> getAuthors() {
        return Collections.unmodifiableList(_authors);
    }

    /**
     * Adds an entry; entries are rendered in the order they were added. Entries not made by this
     * package's factory cannot be rendered and are left out.
     */
    void addEntry(IFeedEntry entry) {
        // A null entry is ignored without a log message.
        if (entry instanceof FeedEntry) {
            _entries.add((FeedEntry) entry);
        } else if (entry != null) {
            _logger.warn(String.format("Feed entry of class %s left out: it cannot be rendered", entry.getClass().getName())); //$NON-NLS-1$
        }
    }

    /**
     * @return the document in the feed's format
     */
    String render() {
        // Any format other than RSS renders Atom.
        return _format == Format.RSS ? toRSS() : toAtom();
    }

    /**
     * @return the feed as an Atom 1.0 document
     */
    String toAtom() {
        // The initial capacity is a guess: 4096 characters for the header plus 2048 per entry. Ten
        // entries reserve 24576, and the buffer grows past that if needed.
        StringBuffer buf = new StringBuffer(4096 + 2048 * _entries.size());
        buf.append(XML_DECLARATION);
        buf.append(String.format("<feed xmlns=\"%s\"", ATOM_NAMESPACE)); //$NON-NLS-1$
        appendNamespaces(buf);
        buf.append('>');
        // Atom ids must be IRIs, so the UUID goes out as a URN, passed through FeedUtils.quote.
        buf.append("<id>" + FeedUtils.quote(FeedUtils.uuidToURN(_id)) + "</id>"); //$NON-NLS-1$ //$NON-NLS-2$
        buf.append(_title.toAtom("title")); //$NON-NLS-1$
        // Atom takes ISO 8601 times. The RSS form uses RFC 822 instead.
        buf.append("<updated>" + DateUtils.formatTimeISO8601(_updated) + "</updated>"); //$NON-NLS-1$ //$NON-NLS-2$
        if (_link != null) {
            buf.append(_link.toAtom());
        }
        for (IFeedPerson author : _authors) {
            // Authors are rendered by casting to FeedPerson, so only FeedPerson instances can be
            // rendered.
            buf.append(((FeedPerson) author).toAtom("author")); //$NON-NLS-1$
        }
        for (FeedEntry entry : _entries) {
            buf.append(entry.toAtom());
        }
        buf.append("</feed>"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * @return the feed as an RSS 2.0 document
     */
    String toRSS() {
        StringBuffer buf = new StringBuffer(4096 + 2048 * _entries.size());
        buf.append(XML_DECLARATION);
        buf.append("<rss version=\"2.0\""); //$NON-NLS-1$
        appendNamespaces(buf);
        buf.append("><channel>"); //$NON-NLS-1$
        buf.append(_title.toRSS("title")); //$NON-NLS-1$
        if (_link != null) {
            buf.append(_link.toRSS());
        }
        // RSS 2.0 requires a channel description; the title serves as one.
        buf.append(_title.toRSS("description")); //$NON-NLS-1$
        buf.append("<lastBuildDate>" + DateUtils.formatTimeRFC822(_updated) + "</lastBuildDate>"); //$NON-NLS-1$ //$NON-NLS-2$
        for (IFeedPerson author : _authors) {
            // RSS has a single managingEditor, given by email. The first author with an email is
            // used and the others are left out. When no author has an email, the element is
            // omitted.
            if (author.getEmail() != null) {
                buf.append(((FeedPerson) author).toRSS("managingEditor")); //$NON-NLS-1$
                break;
            }
        }
        for (FeedEntry entry : _entries) {
            buf.append(entry.toRSS());
        }
        buf.append("</channel></rss>"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * Declares the syndication prefix and every prefix the entries use on the root element; when
     * two entries bind one prefix differently, the first binding is kept.
     */
    private void appendNamespaces(StringBuffer buf) {
        // Insertion order keeps the syndication prefix first and the rest in order of first use.
        // Repeated renders therefore give the same attribute order.
        Map<String, String> namespaces = new LinkedHashMap<String, String>();
        namespaces.put(SYNDICATION_PREFIX, SYNDICATION_NAMESPACE);
        for (FeedEntry entry : _entries) {
            for (Map.Entry<String, String> ns : entry.getNamespaces().entrySet()) {
                String existing = namespaces.get(ns.getKey());
                if (existing == null) {
                    namespaces.put(ns.getKey(), ns.getValue());
                } else if (!existing.equals(ns.getValue())) {
                    _logger.warn(String.format("Namespace prefix %s bound to %s and %s; the first is used", ns.getKey(), existing, ns.getValue())); //$NON-NLS-1$
                }
            }
        }
        for (Map.Entry<String, String> ns : namespaces.entrySet()) {
            buf.append(' ').append(FeedUtils.formatNamespace(ns.getKey(), ns.getValue()));
        }
    }

    /**
     * @return the feed in its format, for debugging
     */
    @Override
    public String toString() {
        // Renders the whole document on every call, at the same cost as render().
        return render();
    }
}
