package com.ibm.team.repository.service.feed.internal;

/**
 * This class is used internally to pair related strings.
 */

public class StringPair
{
    /**
     * Both sides are non-null, checked once in the constructor, so equals and hashCode never test
     * for null.
     */
    private final String _lhs;
    private final String _rhs;

    public StringPair(String lhs, String rhs)
    {
        if (lhs == null)
        {
            throw new IllegalArgumentException("lhs must not be null"); //$NON-NLS-1$
        }

        if (rhs == null)
        {
            throw new IllegalArgumentException("rhs must not be null"); //$NON-NLS-1$
        }

        _lhs = lhs;
        _rhs = rhs;
    }

    /**
     * Gets the left hand side of the pair.
     * 
     * @return string version of the lhs.
     */

    public String getLeft()
    {
        return _lhs;
    }

    /**
     * Gets the right hand side of the pair.
     * 
     * @return string version of the rhs.
     */

    public String getRight()
    {
        return _rhs;
    }

    /**
     * Overridden to return true if the object passed in is equal to this
     * object.
     * 
     * @param obj
     *            object to compare too
     * 
     * @return true if this object equals obj, otherwise false.
     */

    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        if (!getClass().equals(obj.getClass()))
        {
            return false;
        }

        final StringPair that = (StringPair) obj;

        if (_lhs.equals(that._lhs) && _rhs.equals(that._rhs))
        {
            return true;
        }

        return false;
    }

    /**
     * Gets the hash code for this object.
     * 
     * @return integer representing a hash code for this object.
     */

    public int hashCode()
    {
        // The sum is symmetric, so the pairs (a,b) and (b,a) hash the same, although equals treats
        // them as different.
        return _lhs.hashCode() + _rhs.hashCode();
    }

    /**
     * Formats the string pair as a string
     * 
     * @return a string representing this item
     */

    public String toString()
    {
        final StringBuffer buf = new StringBuffer();

        buf.append('[');
        buf.append(_lhs);
        buf.append(',');
        buf.append(_rhs);
        buf.append(']');

        return buf.toString();
    }
}
