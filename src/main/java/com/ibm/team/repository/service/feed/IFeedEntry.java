/*
 * Defines an Atom-style feed entry that a change event renderer receives and returns. The entry
 * holds one id, title, updated time, author, summary, link and category, each of which can be read
 * or replaced. It also holds contributors that can be added or cleared, extra named text or person
 * elements, and namespace prefixes registered by name.
 */
package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

/**
 * An interface for an entry in an atom feed.
 */
public interface IFeedEntry {

    void addNamespace(String prefix, String namespace);

    Map<String, String> getNamespaces();

    void setId(UUID id);

    void setTitle(IFeedText title);

    void setUpdated(Timestamp lastModified);

    void setAuthor(IFeedPerson author);

    void setSummary(IFeedText summary);

    void setLink(IFeedLink link);

    void setCategory(IFeedCategory event);

    UUID getId();

    IFeedText getTitle();

    Timestamp getUpdated();

    IFeedPerson getAuthor();

    IFeedText getSummary();

    IFeedLink getLink();

    IFeedCategory getCategory();

    Collection getContributors();

    void addContributor(IFeedPerson contributor);

    void clearContributors();

    void addTextElement(String name, IFeedText textElement);

    void addPersonElement(String name, IFeedPerson personElement);

}
