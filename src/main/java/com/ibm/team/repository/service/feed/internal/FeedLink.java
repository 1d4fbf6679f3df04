package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.feed.IFeedLink;

/**
 * A <code>FeedLink</code> object represents a link for a <code>IFeed</code> or
 * <code>IFeedItem</code> object. A link contains a href attribute and optional
 * relation, content type, language, title and length attributes.
 *
 * @see IFeed
 * @see IFeedItem
 */
class FeedLink implements IFeedLink {

// attributes

    /**
     * The href attribute as a URI.
     *
     * @see #getHref
     */
    private final String _href;

    /**
     * The relation attribute of the link.
     *
     * @see #getRelation
     * @see #setRelation
     */
    private Relation _relation;

    /**
     * The media type attribute of the link.
     *
     * @see #getMediaType
     * @see #setMediaType
     */
    private String _type;

    /**
     * The language tag attribute of the link.
     *
     * @see #getLanguage
     * @see #setLanguage
     */
    private String _lang;

    /**
     * The title attribute of the link.
     *
     * @see #getTitle
     * @see #setTitle
     */
    private String _title;

    /**
     * The length attribute of the link.
     *
     * @see #getLength
     * @see #setLength
     */
    private String _length;

// interface methods of IFeedLink

// setters

    /**
     * @see #getRelation
     */
    public void setRelation(Relation rel) {
        _relation = rel;
    }

    /**
     * @see #getMediaType
     */
    public void setMediaType(String type) {
        _type = type;
    }

    /**
     * @see #getLanguage
     */
    public void setLanguage(String lang) {
        _lang = lang;
    }

    /**
     * @see #getTitle
     */
    public void setTitle(String title) {
        _title = title;
    }

    /**
     * @see #getLength
     */
    public void setLength(String length) {
        _length = length;
    }

    /**
     * @return the href attribute
     */
    public String getHref() {
        return _href;
    }

    /**
     * @return the language tag attribute
     * @see #setLanguage
     */
    public String getLanguage() {
        return _lang;
    }

    /**
     * @return the length attribute
     * @see #setLength
     */
    public String getLength() {
        return _length;
    }

    /**
     * @return the media type attribute
     * @see #setMediaType
     */
    public String getMediaType() {
        return _type;
    }

    /**
     * @return the relation attribute
     * @see #setRelation
     */
    public Relation getRelation() {
        return _relation;
    }

    /**
     * @return the title attribute
     * @see #setTitle
     */
    public String getTitle() {
        return _title;
    }

// constructors

    /**
     * Construct a <code>FeedLink</code> object from the required href attribute.
     *
     * @param href the href attribute
     * @throws IllegalArgumentException href must not be null
     */
    FeedLink(String href) {
        // href is the only required attribute, and equals, hashCode and both writers dereference
        // it without a check.
        if (href == null) {
            throw new IllegalArgumentException("href must not be null");
        }
        _href = href;
    }

// object methods

    /**
     * The equality is determined from the href and relation attributes.
     * The relation attribute may be null.
     *
     * @see Object#equals
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        FeedLink rhs = (FeedLink) obj;

        // Two links with the same href and different relations are unequal, but they still hash
        // alike because hashCode uses only the href.
        if (!_href.equals(rhs._href)) return false;

        // null relations
        if (_relation == null && rhs._relation == null) {
            return true;
        }
        if (_relation == null || rhs._relation == null) {
            return false;
        }
        // _relation is not null and rhs._relation is not null
        return _relation.equals(rhs._relation);
    }

    /**
     * @see Object#hashCode
     */
    public int hashCode() {
        // Only the href is hashed, which stays consistent with equals since equal links always
        // share their href.
        return _href.hashCode();
    }

    /**
     * @return the <code>FeedLink</code> object as a String
     * @see #toAtom
     */
    public String toString() {
       return XMLFormatter.format(toAtom());
    }

// internal methods

    /**
     * Return the <code>FeedLink</code> object as a String in Atom 1.0 syntax.
     */
    String toAtom() {
        StringBuffer buf = new StringBuffer(256);
        buf.append("<link ");
        if (_relation != null) {
            // The relation is written through its toString without quoting, unlike the title and
            // href.
            buf.append(String.format("rel=\"%s\" ", _relation));
        }
        if (_type != null) {
            buf.append(String.format("type=\"%s\" ", _type));
        }
        if (_lang != null) {
            buf.append(String.format("hreflang=\"%s\" ", _lang));
        }
        if (_title != null) {
            buf.append(String.format("title=\"%s\" ", FeedUtils.quote(_title)));
        }
        if (_length != null) {
            buf.append(String.format("length=\"%s\" ", _length));
        }
        // href comes last and is always written; the other attributes appear only when they are
        // set.
        buf.append(String.format("href=\"%s\" ", FeedUtils.quote(_href)));
        buf.append("/>");
        return buf.toString();
    }

    /**
     * Return the <code>FeedLink</code> object as a String in RSS syntax.
     * In RSS, a link is expressed simply as a URI.
     */
    String toRSS() {
        StringBuffer buf = new StringBuffer(256);
        // RSS keeps only the href; relation, type, language, title and length are dropped in this
        // format.
        buf.append("<link>");
        buf.append(FeedUtils.quote(_href));
        buf.append("</link>");
        return buf.toString();
    }
}
