package com.ibm.team.repository.service.feed.internal;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.repository.service.feed.IFeedText;

/**
 * The rules by which a feed and its entries are written as Atom 1.0 and as RSS 2.0.
 */
public class FeedFormatTest {

    /**
     * Fixed ids so the expected documents can be written out; both must be accepted by
     * UUID.valueOf.
     */
    private static final String FEED_ID = "_FeedIdAAAAAAAAAAAAAAAA"; //$NON-NLS-1$
    private static final String ENTRY_ID = "_EntryIdAAAAAAAAAAAAAAA"; //$NON-NLS-1$
    // 2024-03-01T10:20:30.000Z
    private static final Timestamp TIME = new Timestamp(1709288430000L);

    /** A feed with one complete entry and one without title and summary. */
    private static Feed feed(Feed.Format format) {
        // The title holds '<' and '>' and the link holds '&', to show escaping both in text and in
        // attributes.
        Feed feed = new Feed(format, UUID.valueOf(FEED_ID), new FeedText("Changes <all>", IFeedText.Type.TEXT), TIME, //$NON-NLS-1$
                new FeedLink("http://127.0.0.1/ccm/feed?a=1&b=2")); //$NON-NLS-1$
        // An author with a name only: Atom writes it, but RSS skips it because it has no address.
        FeedPerson nameOnly = new FeedPerson();
        nameOnly.setName("Nobody"); //$NON-NLS-1$
        feed.addAuthor(nameOnly);
        FeedPerson ann = new FeedPerson();
        ann.setName("Ann"); //$NON-NLS-1$
        ann.setEmail("ann@example.org"); //$NON-NLS-1$
        feed.addAuthor(ann);

        FeedEntry entry = new FeedEntry();
        entry.setId(UUID.valueOf(ENTRY_ID));
        // Even an HTML title or summary is written as escaped text, never as embedded elements.
        entry.setTitle(new FeedText("Fix & test", IFeedText.Type.HTML)); //$NON-NLS-1$
        entry.setSummary(new FeedText("<b>done</b>", IFeedText.Type.HTML)); //$NON-NLS-1$
        entry.setUpdated(TIME);
        entry.setAuthor(ann);
        entry.setLink(new FeedLink("http://127.0.0.1/ccm/item/1")); //$NON-NLS-1$
        entry.setCategory(new FeedCategory("build", "urn:kinds", "Build")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The prefix declared on the entry ends up on the root element, so it is bound before
        // first use.
        entry.addNamespace("ext", "urn:ext"); //$NON-NLS-1$ //$NON-NLS-2$
        entry.addTextElement("ext:state", new FeedText("green", IFeedText.Type.TEXT)); //$NON-NLS-1$ //$NON-NLS-2$
        feed.addEntry(entry);

        // Same id as the first entry, with no title or summary; it is left out of both documents.
        FeedEntry noText = new FeedEntry();
        noText.setId(UUID.valueOf(ENTRY_ID));
        noText.setUpdated(TIME);
        feed.addEntry(noText);
        return feed;
    }

    @Test
    public void atomDocument() throws Exception {
        // The format is fixed when the feed is built; render gives the whole document, with the
        // XML declaration.
        String atom = feed(Feed.Format.ATOM).render();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:syndication=\"urn:com.ibm.team.repository:syndication\" xmlns:ext=\"urn:ext\">" //$NON-NLS-1$
                + "<id>urn:uuid:" + FEED_ID + "</id>" //$NON-NLS-1$ //$NON-NLS-2$
                + "<title type=\"text\">Changes &lt;all&gt;</title>" //$NON-NLS-1$
                + "<updated>2024-03-01T10:20:30.000Z</updated>" //$NON-NLS-1$
                + "<link rel=\"self\" href=\"http://127.0.0.1/ccm/feed?a=1&amp;b=2\" />" //$NON-NLS-1$
                + "<author><name>Nobody</name></author>" //$NON-NLS-1$
                + "<author><name>Ann</name><email>ann@example.org</email></author>" //$NON-NLS-1$
                + "<entry><id>urn:uuid:" + ENTRY_ID + "</id>" //$NON-NLS-1$ //$NON-NLS-2$
                + "<title type=\"html\">Fix &amp; test</title>" //$NON-NLS-1$
                + "<updated>2024-03-01T10:20:30.000Z</updated>" //$NON-NLS-1$
                + "<author><name>Ann</name><email>ann@example.org</email></author>" //$NON-NLS-1$
                + "<summary type=\"html\">&lt;b&gt;done&lt;/b&gt;</summary>" //$NON-NLS-1$
                + "<link href=\"http://127.0.0.1/ccm/item/1\" />" //$NON-NLS-1$
                + "<category term=\"build\" scheme=\"urn:kinds\" label=\"Build\"/>" //$NON-NLS-1$
                + "<ext:state type=\"text\">green</ext:state></entry>" //$NON-NLS-1$
                // the entry without a title is left out
                + "</feed>", atom); //$NON-NLS-1$
        // The expected string alone would not catch an unbound prefix or bad escaping; the parse
        // does.
        parse(atom);
    }

    @Test
    public void rssDocument() throws Exception {
        // The same TIME appears as ISO 8601 in UTC in Atom and in RFC 822 form in GMT in RSS.
        String rss = feed(Feed.Format.RSS).render();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
                + "<rss version=\"2.0\" xmlns:syndication=\"urn:com.ibm.team.repository:syndication\" xmlns:ext=\"urn:ext\"><channel>" //$NON-NLS-1$
                + "<title>Changes &lt;all&gt;</title>" //$NON-NLS-1$
                + "<link>http://127.0.0.1/ccm/feed?a=1&amp;b=2</link>" //$NON-NLS-1$
                // the title doubles as the required channel description
                + "<description>Changes &lt;all&gt;</description>" //$NON-NLS-1$
                + "<lastBuildDate>Fri, 01 Mar 2024 10:20:30 GMT</lastBuildDate>" //$NON-NLS-1$
                // only the first author with an e-mail address, and only the address
                + "<managingEditor>ann@example.org</managingEditor>" //$NON-NLS-1$
                + "<item><guid>urn:uuid:" + ENTRY_ID + "</guid>" //$NON-NLS-1$ //$NON-NLS-2$
                + "<title>Fix &amp; test</title>" //$NON-NLS-1$
                + "<pubDate>Fri, 01 Mar 2024 10:20:30 GMT</pubDate>" //$NON-NLS-1$
                + "<author>ann@example.org</author>" //$NON-NLS-1$
                + "<description>&lt;b&gt;done&lt;/b&gt;</description>" //$NON-NLS-1$
                + "<link>http://127.0.0.1/ccm/item/1</link>" //$NON-NLS-1$
                + "<category domain=\"urn:kinds\">build</category>" //$NON-NLS-1$
                + "<ext:state>green</ext:state></item>" //$NON-NLS-1$
                // the entry without title and summary is left out
                + "</channel></rss>", rss); //$NON-NLS-1$
        parse(rss);
    }

    /**
     * Namespace-aware, so an undeclared prefix fails the parse; nothing beyond well-formedness is
     * checked.
     */
    private static void parse(String document) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
    }
}
