package com.ibm.team.jfs.app.discovery.utils;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;

import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The OAuth endpoints published in a remote application's root services document, an RDF/XML
 * document whose elements oauthRequestTokenUrl, oauthUserAuthorizationUrl and
 * oauthAccessTokenUrl name the URLs in their rdf:resource attribute (or text). Documents are
 * fetched once per location and cached.
 */
public class RootServicesUtil {

    /**
     * Namespace of rdf:resource. Lookups in it need the namespace-aware parser that fetch sets up.
     */
    private static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

    private static final ConcurrentMap<String, RootServicesUtil> CACHE = new ConcurrentHashMap<String, RootServicesUtil>();

    private final String oauthRequestTokenUrl;
    private final String oauthUserAuthorizationUrl;
    private final String oauthAccessTokenUrl;

    /**
     * Each endpoint is null when the document has no such element.
     */
    private RootServicesUtil(Document document) {
        this.oauthRequestTokenUrl = read(document, "oauthRequestTokenUrl"); //$NON-NLS-1$
        this.oauthUserAuthorizationUrl = read(document, "oauthUserAuthorizationUrl"); //$NON-NLS-1$
        this.oauthAccessTokenUrl = read(document, "oauthAccessTokenUrl"); //$NON-NLS-1$
    }

    /**
     * Returns the root services of a location, fetching the document the first time.
     * 
     * @param rootServicesLocation the URL of the root services document
     * @return the root services
     * @throws IllegalArgumentException if the document cannot be fetched or parsed
     */
    public static RootServicesUtil instance(String rootServicesLocation) {
        // A failure throws before anything is stored, so a failed location is fetched again on the
        // next call. Two first calls at the same time may both fetch; putIfAbsent keeps the first
        // one stored, but each caller returns the instance it built.
        RootServicesUtil result = CACHE.get(rootServicesLocation);
        if (result == null) {
            result = new RootServicesUtil(fetch(rootServicesLocation));
            CACHE.putIfAbsent(rootServicesLocation, result);
        }
        return result;
    }

    private static Document fetch(String location) {
        IHttpClientService client = new HttpClientService();
        try {
            HttpGet get = new HttpGet(location);
            get.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
            // A malformed location throws URISyntaxException here, which is reported below as an
            // unreadable document.
            HttpResponse response = client.send(URIUtils.extractHost(new URI(location)), get);
            try {
                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK || response.getEntity() == null) {
                    throw new IllegalArgumentException(String.format(
                            "Fetching the root services \"%s\" failed with status %d", location, status)); //$NON-NLS-1$
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // Any DOCTYPE fails the parse, so no DTD or external entity is loaded while
                // reading a remote document.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream in = response.getEntity().getContent();
                try {
                    return builder.parse(in);
                } finally {
                    in.close();
                }
            } finally {
                // Runs after the stream is closed and also after the status error, so the
                // connection always goes back to the pool.
                client.finalizeResponse(response);
            }
        } catch (IllegalArgumentException e) {
            // Rethrown unchanged so the status message is not wrapped a second time. HttpGet also
            // throws this for a malformed location.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("The root services \"%s\" could not be read", location), e); //$NON-NLS-1$
        }
    }

    private static String read(Document document, String localName) {
        // '*' matches the element in any namespace, and only the first occurrence counts.
        NodeList nodes = document.getElementsByTagNameNS("*", localName); //$NON-NLS-1$
        if (nodes.getLength() == 0) {
            return null;
        }
        Element element = (Element) nodes.item(0);
        // getAttributeNS returns an empty string when the attribute is missing. In that case the
        // element text is used instead, trimmed of layout whitespace.
        String resource = element.getAttributeNS(RDF_NAMESPACE, "resource"); //$NON-NLS-1$
        return resource.length() > 0 ? resource : element.getTextContent().trim();
    }

    /**
     * @return the URL that issues request tokens, or null if not published
     */
    public String getOauthRequestTokenUrl() {
        return oauthRequestTokenUrl;
    }

    /**
     * @return the URL where users authorize request tokens, or null if not published
     */
    public String getOauthUserAuthorizationUrl() {
        return oauthUserAuthorizationUrl;
    }

    /**
     * @return the URL that issues access tokens, or null if not published
     */
    public String getOauthAccessTokenUrl() {
        return oauthAccessTokenUrl;
    }
}
