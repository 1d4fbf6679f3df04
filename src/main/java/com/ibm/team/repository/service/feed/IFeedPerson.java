package com.ibm.team.repository.service.feed;

/**
 * An interface for a Person element in an atom feed
 */
public interface IFeedPerson {

    void setName(String name);

    /**
     * The name of a person element, such as an entry author or contributor.
     */
    String getName();

    void setEmail(String email);

    String getEmail();

    void setUri(String uri);

    String getUri();

}
