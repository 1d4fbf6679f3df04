package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.feed.IFeedCategory;

/**
 * A category of a feed entry: a term, optionally qualified by a scheme URI and a readable label.
 */
class FeedCategory implements IFeedCategory {

    private String _term;
    private String _scheme;
    private String _label;

    /**
     * Creates a category.
     *
     * @param term the category value, must not be null
     * @param scheme the scheme URI, may be null
     * @param label the readable label, may be null
     */
    FeedCategory(String term, String scheme, String label) {
        // Going through setTerm makes the constructor reject a null term as well.
        setTerm(term);
        _scheme = scheme;
        _label = label;
    }

    /** Sets the category value; it must not be null. */
    public void setTerm(String term) {
        if (term == null) {
            throw new IllegalArgumentException("term must not be null"); //$NON-NLS-1$
        }
        _term = term;
    }

    /** Sets the scheme URI, or null for none. */
    public void setScheme(String uri) {
        _scheme = uri;
    }

    /** Sets the readable label, or null for none. */
    public void setLabel(String label) {
        _label = label;
    }

    /** @return the category value */
    public String getTerm() {
        return _term;
    }

    /** @return the scheme URI, or null */
    public String getScheme() {
        return _scheme;
    }

    /** @return the readable label, or null */
    public String getLabel() {
        return _label;
    }

    /**
     * @return the category as an Atom 1.0 <code>category</code> element
     */
    String toAtom() {
        StringBuffer buf = new StringBuffer(128);
        // Every attribute value goes through FeedUtils.quote before it is placed between double
        // quotes.
        buf.append(String.format("<category term=\"%s\"", FeedUtils.quote(_term))); //$NON-NLS-1$
        if (_scheme != null) {
            buf.append(String.format(" scheme=\"%s\"", FeedUtils.quote(_scheme))); //$NON-NLS-1$
        }
        if (_label != null) {
            buf.append(String.format(" label=\"%s\"", FeedUtils.quote(_label))); //$NON-NLS-1$
        }
        buf.append("/>"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * @return the category as an RSS 2.0 <code>category</code> element; the scheme becomes its domain
     */
    String toRSS() {
        StringBuffer buf = new StringBuffer(128);
        // RSS categories carry no label, so the label is left out here. The term becomes the
        // element text.
        buf.append("<category"); //$NON-NLS-1$
        if (_scheme != null) {
            buf.append(String.format(" domain=\"%s\"", FeedUtils.quote(_scheme))); //$NON-NLS-1$
        }
        buf.append('>');
        buf.append(FeedUtils.quote(_term));
        buf.append("</category>"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * @return the category in Atom syntax, for debugging
     */
    @Override
    public String toString() {
        // Renders the Atom form even when the feed is RSS.
        return toAtom();
    }
}
