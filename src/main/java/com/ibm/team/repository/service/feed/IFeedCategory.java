package com.ibm.team.repository.service.feed;

/**
 * An interface for a category in an atom-feed.
 */
public interface IFeedCategory {

    /**
     * The term is the category value itself; scheme and label qualify it.
     */
    void setTerm(String category);

    void setScheme(String uri);

    void setLabel(String label);
    
    String getTerm();
    
    String getScheme();
    
    String getLabel();

}
