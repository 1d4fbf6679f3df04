/*
 * Describes an Atom link with an href that has only a getter here, plus settable relation, media
 * type, language, title and length.
 */
package com.ibm.team.repository.service.feed;

/**
 * An interface for a link in an atom feed
 */
public interface IFeedLink
{

    /**
     * Typesafe set of Atom rel values whose toString gives the attribute text; the private
     * constructor makes the five constants the only instances.
     */
    public static final class Relation
    {
        private final String _val;
        public static final Relation ALTERNATE = new Relation("alternate");
        public static final Relation RELATED = new Relation("related");
        public static final Relation SELF = new Relation("self");
        public static final Relation ENCLOSURE = new Relation("enclosure");
        public static final Relation VIA = new Relation("via");

        @Override
        public String toString()
        {
            return _val;
        }

        /**
         * Equality is by identity, which matches value equality because every Relation is one of
         * the shared constants.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            // Hashing by the rel text stays consistent with identity equality, since each constant
            // has distinct text.
            return _val.hashCode();
        }

        private Relation(String relValue)
        {
            _val = relValue;
        }
    }

    String getHref();

    void setRelation(Relation rel);

    Relation getRelation();

    void setMediaType(String mediaType);

    String getMediaType();

    void setLanguage(String language);

    String getLanguage();

    void setTitle(String title);

    String getTitle();

    void setLength(String length);

    String getLength();
}
