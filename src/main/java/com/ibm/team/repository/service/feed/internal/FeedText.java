package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.feed.IFeedText;

/**
 * Value object for a feed text construct; the text and the type are never null once constructed,
 * since every setter and the constructor reject null.
 */
class FeedText implements IFeedText
{
    /**
     * Type of the text. Defaults to html.
     */

    private Type _type;

    private String _text;

    /**
     * Constructor. Initializes the type of the text to html if no type is
     * given. Use setType(Type) to change it after creation.
     * 
     * @param text
     *            used as the text
     * @param type
     *            the type of the text, may be null
     * 
     * @throws IllegalArgumentException
     */

    FeedText(String text, Type type)
    {
        if (text == null)
        {
            throw new IllegalArgumentException("text must not be null"); //$NON-NLS-1$
        }

        _text = text;

        // A null type falls back to HTML here, unlike setType, which rejects null.
        if (type != null)
        {
            _type = type;
        }
        else
        {
            _type = Type.HTML;
        }
    }

    /**
     * Constructor. Initializes the text to the string. Sets the type
     * to html. Use setType() to change it.
     * 
     * @param text
     *            used as the text
     */

    FeedText(String text)
    {

        this(text, Type.HTML);
    }

    /**
     * Gets the type of the text.
     * 
     * @return Returns the string type
     */

    public Type getType()
    {
        return _type;
    }

    /**
     * Gets the text.
     * 
     * @return Returns the plain text.
     */

    public String getText()
    {
        return _text;
    }

    /**
     * Sets the text.
     * 
     * @param text
     *            used to set the text to
     * 
     * @throws IllegalArgumentException
     */

    public void setText(String text)
    {
        if (text == null)
        {
            throw new IllegalArgumentException("text must not be null"); //$NON-NLS-1$
        }

        _text = text;
    }

    /**
     * Sets the type of the string.
     * 
     * @param type
     *            used to set the string type
     * 
     * @throws IllegalArgumentException
     */

    public void setType(Type type)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
        }

        _type = type;
    }

    /**
     * Determines if this object is semantically equalevent to the passed object
     * 
     * @param obj object to compare
     * 
     * @return true if objets are equal, otherwise false
     */

    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        final FeedText rhs = (FeedText) obj;

        // Both fields are non-null by construction, so no null checks are needed before equals.
        if (getText().equals(rhs.getText()) && getType().equals(rhs.getType()))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the hashcode for this object
     * 
     * @return object's hashcode.
     */

    public int hashCode()
    {
        // Hashing only the text keeps the contract, since equal objects always have equal text;
        // the type only reduces hash spread.
        return getText().hashCode();
    }

    /**
     * Returns the content of this object formatted as an Atom element.
     * 
     * @return A string of the formatted element.
     */

    public String toString()
    {
        // Wraps the Atom form in a placeholder element so XMLFormatter can parse and pretty-print
        // it; if parsing fails the raw markup is returned.
        return XMLFormatter.format(toAtom("unspecified")); //$NON-NLS-1$
    }

    String toAtom(String elementName)
    {
        if (elementName == null)
        {
            throw new IllegalArgumentException("elementName must not be null"); //$NON-NLS-1$
        }

        if (elementName.length() == 0)
        {
            throw new IllegalArgumentException("elementName must not have a length of zero"); //$NON-NLS-1$
        }

        final StringBuffer buf = new StringBuffer(256);

        buf.append(String.format("<%s ", elementName)); //$NON-NLS-1$
        buf.append(String.format("type=\"%s\">", _type)); //$NON-NLS-1$

        // XHTML content has to sit inside a single div in the XHTML namespace; the open and close
        // steps must stay paired.
        if (_type == Type.XHTML)
        {
            buf.append("<xhtml:div xmlns:xhtml=\"http://www.w3.org/1999/xhtml\">"); //$NON-NLS-1$
        }

        // HTML and text content is escaped; XHTML markup is placed inline inside the div.
        buf.append(_type == Type.XHTML ? _text : FeedUtils.quote(_text));

        if (_type == Type.XHTML)
        {
            buf.append("</xhtml:div>"); //$NON-NLS-1$
        }
        
        buf.append(String.format("</%s>", elementName)); //$NON-NLS-1$

        return buf.toString();
    }

    String toRSS()
    {
        return toRSS(null);
    }

    /**
     * With a null element name only the escaped text is returned, with no surrounding tags.
     */
    String toRSS(String elementName)
    {
        final StringBuffer buf = new StringBuffer(256);

        if (elementName != null)
        {
            buf.append(String.format("<%s>", elementName)); //$NON-NLS-1$
        }

        buf.append(FeedUtils.quote(_text));

        if (elementName != null)
        {
            buf.append(String.format("</%s>", elementName)); //$NON-NLS-1$
        }

        return buf.toString();
    }
}
