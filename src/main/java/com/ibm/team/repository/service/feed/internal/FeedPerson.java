package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.service.feed.IFeedPerson;

/**
 * A <code>FeedPerson</code> object represents an individual in the role of
 * author or contributor to a feed or feed item.
 *
 * @see IFeed
 * @see IFeedLink
 */
class FeedPerson implements IFeedPerson {

// constructors

    /**
     * Constructs a <code>FeedPerson</code> object.
     */
    FeedPerson() {
    }

    /**
     * Constructs a <code>FeedPerson</code> object from a Contributor instance.
     *
     * @param contributor The <code>Contributor</code> instance, may be null
     */
    FeedPerson(Contributor contributor) {
      // A null contributor leaves both fields null instead of throwing.
      if (contributor == null) {
        _name = null;
        _email = null;
      } else {
        // An empty name is stored as null so that toAtom leaves out an empty name element.
        if ((contributor.getName() != null) && (contributor.getName().length() > 0))
          _name = contributor.getName();
        else
          _name = null;
        // An empty email is stored as null in the same way, so toRSS writes an empty element
        // instead of an empty address.
        if ((contributor.getEmailAddress() != null) && (contributor.getEmailAddress().length() > 0))
          _email = contributor.getEmailAddress();
        else
          _email = null;
      }
    }

// interface methods of IFeedPerson

// setters

    /**
     * Sets the name of the author or contributor.
     *
     * @param name The name of the author or contributor
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Returns the name of the author or contributor.
     *
     * @return The name of the author or contributor
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the email address of the author or contributor.
     *
     * @param email The email address of the author or contributor
     */
    public void setEmail(String email) {
        _email = email;
    }

    /**
     * Returns the email address of the author or contributor.
     *
     * @return The email address of the author or contributor
     */
    public String getEmail() {
        return _email;
    }

    /**
     * Sets the URI of the author or contributor.
     *
     * @param uri The URI of the author or contributor
     */
    public void setUri(String uri) {
        _uri = uri;
    }

    /**
     * Returns the URI of the author or contributor.
     *
     * @return The URI of the author or contributor
     */
    public String getUri() {
        return _uri;
    }

// object methods

    /**
     * The equality is determined from the name attribute.
     *
     * @see Object#equals
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        FeedPerson rhs = (FeedPerson) obj;

        // null names
        if ((_name == null) && (rhs._name == null)) return true;
        // Two persons with no name are equal whatever their email or uri, and email and uri never
        // affect equality.
        if ((_name == null) || (rhs._name == null)) return false;

        return _name.equals(rhs._name);
    }

    /**
     * @see Object#hashCode
     */
    public int hashCode() {
        // A null name hashes to 0, which matches equals treating all unnamed persons as equal.
        if (_name == null) { return 0; }
        return _name.hashCode();
    }

    /**
     * @return the <code>FeedPerson</code> object suitable for debugging purposes
     * in an unspecified format.
     */
    public String toString() {
        // "unspecified" is used only as a wrapper element name for debug output; it is not part of
        // either feed format.
        return XMLFormatter.format(toAtom("unspecified"));
    }

// internal methods

    /**
     * Return the <code>FeedPerson</code> object as a String in Atom 1.0 syntax.
     *
     * @param elementName The element name.
     * @return The <code>FeedPerson</code> object as a String in Atom 1.0 syntax.
     * @throws IllegalArgumentException elementName must not be null
     * @throws IllegalArgumentException elementName must not have a length of zero
     */
    String toAtom(String elementName) {
        if (elementName == null)
            throw new IllegalArgumentException("elementName must not be null");
        // An empty name would produce the malformed tags "<>" and "</>".
        if (elementName.length() == 0)
            throw new IllegalArgumentException("elementName must not have a length of zero");
        StringBuffer buf = new StringBuffer(256);
        // elementName is inserted without quoting, so callers must pass a valid XML element name
        // such as an author or contributor tag.
        buf.append(String.format("<%s>", elementName));
        // Child elements are written in the fixed order name, email, uri, and each one is left out
        // when it is null.
        if (_name != null)
            buf.append(String.format("<name>%s</name>", FeedUtils.quote(_name)));
        if (_email != null)
            buf.append(String.format("<email>%s</email>", FeedUtils.quote(_email)));
        if (_uri != null)
            buf.append(String.format("<uri>%s</uri>", FeedUtils.quote(_uri)));
        buf.append(String.format("</%s>", elementName));
        return buf.toString();
    }

    /**
     * Return the <code>FeedPerson</code> object as a String in RSS syntax.
     * Only the e-mail address is written as the element content.
     *
     * @param elementName
     *          The element name
     * @return 
     *          The <code>FeedPerson</code> object as a String in RSS syntax
     * @throws IllegalArgumentException
     *          elementName must not be null
     * @throws IllegalArgumentException
     *          elementName must not have a length of zero
     */
    String toRSS(String elementName) {
        if (elementName == null)
            throw new IllegalArgumentException("elementName must not be null");
        if (elementName.length() == 0)
            throw new IllegalArgumentException("elementName must not have a length of zero");
        StringBuffer buf = new StringBuffer(256);
        buf.append(String.format("<%s>", elementName));
        // only the e-mail address is written in RSS
        if (_email != null) {
            // Name and uri are dropped in RSS; with no email the result is an empty element, for
            // example "<author></author>".
            buf.append(FeedUtils.quote(_email));
        }
        buf.append(String.format("</%s>", elementName));
        return buf.toString();
    }

// instance fields
    private String _name = null;
    private String _email = null;
    private String _uri = null;
}
