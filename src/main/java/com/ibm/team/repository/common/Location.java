package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The location (URI) of a repository resource. A location is made of the repository URI (absent
 * for a relative location), an optional service name and the resource part, one of:
 * <ul>
 * <li><code>resource/itemOid/&lt;type&gt;/&lt;itemId&gt;[/&lt;stateId&gt;]</code>: an item, or one
 * of its states;</li>
 * <li><code>resource/itemOid/&lt;type&gt;</code>: all items of a type;</li>
 * <li><code>resource/itemName/&lt;type&gt;/&lt;name&gt;</code>: an item by its identifying
 * property;</li>
 * <li><code>resource/itemPath/&lt;type&gt;/&lt;path&gt;</code>: an item by a path that the type's
 * location resolver understands;</li>
 * <li><code>content/&lt;contentId&gt;</code> and <code>content</code>: a content, the contents;</li>
 * <li>any other path: a virtual resource, served by the CRUD service registered for the path.</li>
 * </ul>
 * A <code>&lt;type&gt;</code> is written <code>&lt;namespace URI&gt;.&lt;type name&gt;</code>,
 * e.g. <code>com.ibm.team.repository.Contributor</code>. The absolute form is
 * <code>&lt;repository URI&gt;/[service/&lt;service name&gt;/]&lt;resource part&gt;[?query]</code>.
 * Locations are immutable.
 */
public final class Location {

    private static final String RESOURCE = "resource"; //$NON-NLS-1$
    private static final String ITEM_OID = "itemOid"; //$NON-NLS-1$
    private static final String ITEM_NAME = "itemName"; //$NON-NLS-1$
    private static final String ITEM_PATH = "itemPath"; //$NON-NLS-1$
    private static final String CONTENT = "content"; //$NON-NLS-1$
    private static final String SERVICE = "service"; //$NON-NLS-1$

    /** The kinds of resource a location names. */
    private enum Kind {
        ITEM, ITEM_COLLECTION, NAMED, ITEM_PATH, CONTENT, CONTENT_COLLECTION, VIRTUAL
    }

    /** The repository URI without trailing slash, or <code>null</code> if relative. */
    private final String repoUri;

    /** The service name, or <code>null</code>. */
    private final String serviceName;

    /** The decoded segments of the resource part. */
    private final List<String> segments;

    /** The raw (encoded) query, or "" if none. */
    private final String query;

    private final Kind kind;

    private Location(String repoUri, String serviceName, List<String> segments, String query) {
        this.repoUri = trimSlash(repoUri);
        this.serviceName = serviceName;
        // Copied, so later changes to the caller's list, or to a subList view, cannot change this
        // location.
        this.segments = Collections.unmodifiableList(new ArrayList<String>(segments));
        this.query = query == null ? "" : query; //$NON-NLS-1$
        // kindOf reads the first segment, so segments must not be empty. The URI factory rejects
        // an empty resource part, and the other factories always add segments.
        this.kind = kindOf(this.segments);
    }

    // ------------------------------------------------------------------ factories

    /**
     * Parses a location. An absolute URI must contain a <code>service/&lt;name&gt;</code>, a
     * <code>resource</code> or a <code>content</code> path segment, which marks where the
     * repository URI ends.
     *
     * @param uri the URI, absolute or relative to the repository
     * @return the location
     * @throws IllegalArgumentException if the URI is not a repository location
     */
    public static Location location(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }
        // Opaque URIs have no path. They are treated like an empty path.
        String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath(); //$NON-NLS-1$
        List<String> raw = new ArrayList<String>();
        // Empty segments from leading, doubled or trailing slashes are skipped, so "/a//b/" gives
        // [a, b].
        for (String segment : rawPath.split("/")) { //$NON-NLS-1$
            if (segment.length() > 0) {
                // Each segment is decoded on its own, so an escaped slash "%2F" stays inside its
                // segment.
                raw.add(decode(segment));
            }
        }
        String repo = null;
        String service = null;
        int start = 0;
        // An absolute URI is split at its first marker segment. A relative URI only has its
        // service part recognized, and only when it starts with "service/<name>".
        int serviceIndex = uri.isAbsolute() ? findResourceStart(raw) : (raw.size() > 1 && SERVICE.equals(raw.get(0)) ? 0 : -1);
        if (uri.isAbsolute() && serviceIndex < 0) {
            throw new IllegalArgumentException("Not a repository location: " + uri); //$NON-NLS-1$
        }
        if (serviceIndex >= 0) {
            start = serviceIndex;
            // The service name is taken and the resource part starts after it. For a relative
            // "service/x" this leaves nothing, which is rejected below.
            if (SERVICE.equals(raw.get(serviceIndex)) && serviceIndex + 1 < raw.size()) {
                service = raw.get(serviceIndex + 1);
                start = serviceIndex + 2;
            }
        }
        if (uri.isAbsolute()) {
            StringBuilder b = new StringBuilder(uri.getScheme()).append("://"); //$NON-NLS-1$
            if (uri.getRawAuthority() != null) {
                b.append(uri.getRawAuthority());
            }
            for (String segment : raw.subList(0, serviceIndex)) {
                b.append('/').append(encode(segment));
            }
            repo = b.toString();
        }
        List<String> resource = raw.subList(start, raw.size());
        if (resource.isEmpty()) {
            throw new IllegalArgumentException("Location names no resource: " + uri); //$NON-NLS-1$
        }
        // The query is kept encoded. Only getQueryParms decodes it.
        return new Location(repo, service, resource, uri.getRawQuery());
    }

    /**
     * Returns the given location moved under another repository URI and service name.
     *
     * @param location the location
     * @param repoUri the repository URI, or <code>null</code> for a relative location
     * @param serviceName the service name, or <code>null</code>
     * @return the new location
     */
    public static Location location(Location location, String repoUri, String serviceName) {
        // Same segments and query, so the moved location keeps its kind.
        return new Location(repoUri, serviceName, location.segments, location.query);
    }

    /**
     * Returns the location of an item (its current state).
     *
     * @param handle the item
     * @param repoUri the repository URI, or <code>null</code> for a relative location
     * @return the location
     */
    public static Location itemLocation(IItemHandle handle, String repoUri) {
        return new Location(repoUri, null, itemSegments(handle, false), null);
    }

    /**
     * Returns the location of the state a handle refers to.
     *
     * @param handle the item state; its state id must be set
     * @param repoUri the repository URI, or <code>null</code> for a relative location
     * @return the location
     */
    public static Location stateLocation(IItemHandle handle, String repoUri) {
        if (handle.getStateId() == null) {
            throw new IllegalArgumentException("handle has no state id"); //$NON-NLS-1$
        }
        return new Location(repoUri, null, itemSegments(handle, true), null);
    }

    /**
     * Returns the location of an item by the value of its identifying property.
     *
     * @param item the item; its identifying property must be fetched
     * @param repoUri the repository URI, or <code>null</code> for a relative location
     * @return the location
     * @throws IllegalArgumentException if the item type has no identifying property or the item
     *             has no value for it
     */
    public static Location namedLocation(IItem item, String repoUri) {
        // The item type must be the model's ItemType. Any other IItemType implementation fails
        // with ClassCastException.
        String property = ((ItemType) item.getItemType()).idPropertyName();
        if (property == null) {
            throw new IllegalArgumentException("The item type has no identifying property"); //$NON-NLS-1$
        }
        // The item must adapt to an EObject so that the property can be read by name.
        EObject eObject = (EObject) item.getAdapter(EObject.class);
        EStructuralFeature feature = eObject.eClass().getEStructuralFeature(property);
        Object value = feature == null ? null : eObject.eGet(feature);
        if (value == null) {
            throw new IllegalArgumentException("The item has no value for " + property); //$NON-NLS-1$
        }
        List<String> segments = new ArrayList<String>(4);
        segments.add(RESOURCE);
        segments.add(ITEM_NAME);
        segments.add(typeSegment(item.getItemType()));
        // Stored unencoded. It is escaped only when the URI is built, so a value containing "/"
        // becomes "%2F" there.
        segments.add(String.valueOf(value));
        return new Location(repoUri, null, segments, null);
    }

    /**
     * Returns the location of a content.
     *
     * @param content the content
     * @param repoUri the repository URI, or <code>null</code> for a relative location
     * @return the location
     */
    public static Location contentLocation(IContent content, String repoUri) {
        List<String> segments = new ArrayList<String>(2);
        segments.add(CONTENT);
        segments.add(content.getContentId().getUuidValue());
        return new Location(repoUri, null, segments, null);
    }

    // ------------------------------------------------------------------ queries

    /**
     * Tells whether the location includes the repository URI.
     *
     * @return <code>true</code> if absolute
     */
    public boolean isAbsolute() {
        return repoUri != null;
    }

    /**
     * Returns the repository URI, without trailing slash.
     *
     * @return the repository URI, or <code>null</code> for a relative location
     */
    public String getRepoUri() {
        return repoUri;
    }

    /**
     * Returns the raw (encoded) query.
     *
     * @return the query, or the empty string if there is none
     */
    public String getQueryString() {
        return query;
    }

    /**
     * Returns the decoded query parameters, in their order in the query.
     *
     * @return the parameters, by name
     */
    public Map<String, String[]> getQueryParms() {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        // An empty query splits to [""], which the length check skips. For example, "a=1&a=2&b"
        // gives {a: [1, 2], b: [""]}.
        for (String pair : query.split("&")) { //$NON-NLS-1$
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Form decoding turns "+" into a space here, unlike path segments.
            String name = formDecode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : formDecode(pair.substring(eq + 1)); //$NON-NLS-1$
            List<String> list = values.get(name);
            if (list == null) {
                list = new ArrayList<String>(1);
                values.put(name, list);
            }
            list.add(value);
        }
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()]));
        }
        return result;
    }

    /**
     * Tells whether the location names an item, a collection of items, a named item or an item
     * by path.
     *
     * @return <code>true</code> for item locations
     */
    public boolean isItem() {
        return kind == Kind.ITEM || kind == Kind.ITEM_COLLECTION || kind == Kind.NAMED || kind == Kind.ITEM_PATH;
    }

    /**
     * Tells whether the location names all items of a type.
     *
     * @return <code>true</code> for item collections
     */
    public boolean isItemCollection() {
        return kind == Kind.ITEM_COLLECTION;
    }

    /**
     * Tells whether the location names an item by its identifying property.
     *
     * @return <code>true</code> for named items
     */
    public boolean isNamed() {
        return kind == Kind.NAMED;
    }

    /**
     * Returns the identifying property value of a named item location.
     *
     * @return the name, or <code>null</code> for other locations
     */
    public String getNamedId() {
        // Index 3 always exists, because a named location has exactly four segments.
        return kind == Kind.NAMED ? segments.get(3) : null;
    }

    /**
     * Tells whether the location names an item by path.
     *
     * @return <code>true</code> for item paths
     */
    public boolean isItemPath() {
        return kind == Kind.ITEM_PATH;
    }

    /**
     * Returns the path of an item path location, segments separated by "/".
     *
     * @return the path, or <code>null</code> for other locations
     */
    public String getItemPath() {
        // The path is rejoined from decoded segments, so an escaped slash inside a segment can no
        // longer be told from a separator.
        return kind == Kind.ITEM_PATH ? join(segments.subList(3, segments.size()), false) : null;
    }

    /**
     * Returns the item type of an item location.
     *
     * @return the item type, or <code>null</code> for other locations or an unknown type
     */
    public IItemType getItemType() {
        if (!isItem()) {
            return null;
        }
        String type = segments.get(2);
        // Split at the last dot because namespace URIs contain dots.
        // "com.ibm.team.repository.Contributor" gives name "Contributor" and namespace
        // "com.ibm.team.repository". With no dot, or a leading dot, the result is null.
        int dot = type.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        return IItemType.IRegistry.INSTANCE.getItemType(type.substring(dot + 1), type.substring(0, dot));
    }

    /**
     * Returns the type of the resource: the item type of an item location.
     *
     * @return the type, or <code>null</code> if the location names no typed resource
     */
    public IType getType() {
        return getItemType();
    }

    /**
     * Returns a handle to the item (or item state) an item id location names.
     *
     * @return the handle, or <code>null</code> for other locations or an unknown type
     */
    public IItemHandle getItemHandle() {
        if (kind != Kind.ITEM) {
            return null;
        }
        IItemType type = getItemType();
        if (type == null) {
            return null;
        }
        // A fifth segment means the location names a specific state.
        UUID stateId = segments.size() > 4 ? UUID.valueOf(segments.get(4)) : null;
        return type.createItemHandle(UUID.valueOf(segments.get(3)), stateId);
    }

    /**
     * Tells whether the location names a content.
     *
     * @return <code>true</code> for contents
     */
    public boolean isContent() {
        return kind == Kind.CONTENT;
    }

    /**
     * Tells whether the location names the collection of contents.
     *
     * @return <code>true</code> for the content collection
     */
    public boolean isContentCollection() {
        return kind == Kind.CONTENT_COLLECTION;
    }

    /**
     * Returns a content description carrying the id this location names; the other properties
     * are unset.
     *
     * @return the content
     * @throws TeamRepositoryException if the location names no content or the id is malformed
     */
    public IContent getContent() throws TeamRepositoryException {
        if (kind != Kind.CONTENT) {
            throw new TeamRepositoryException("Not a content location: " + this); //$NON-NLS-1$
        }
        UUID contentId;
        try {
            // A malformed id becomes a checked exception that names the location.
            contentId = UUID.valueOf(segments.get(1));
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException("Invalid content id in location: " + this, e); //$NON-NLS-1$
        }
        Content content = RepositoryFactory.eINSTANCE.createContent();
        content.setContentId(contentId);
        return content;
    }

    /**
     * Tells whether the location names a virtual resource.
     *
     * @return <code>true</code> for virtual locations
     */
    public boolean isVirtual() {
        return kind == Kind.VIRTUAL;
    }

    /**
     * Tells whether the location names a virtual resource by path. Virtual resources are always
     * addressed by path.
     *
     * @return <code>true</code> for virtual locations
     */
    public boolean isVirtualPath() {
        return kind == Kind.VIRTUAL;
    }

    /**
     * Tells whether the location names all virtuals of a virtual type. Virtual resources are
     * addressed by path, not by type, so no location does.
     *
     * @return <code>false</code>
     */
    public boolean isVirtualCollection() {
        return false;
    }

    /**
     * Returns the path of a virtual location, segments separated by "/", without query.
     *
     * @return the path, or <code>null</code> for other locations
     */
    public String getVirtualPath() {
        return kind == Kind.VIRTUAL ? join(segments, false) : null;
    }

    /**
     * Returns the resource part and query, relative to the repository and service.
     *
     * @return the relative URI
     */
    public URI toRelativeUri() {
        // Segments are re-encoded. The query is appended exactly as stored.
        return create(join(segments, true) + (query.length() > 0 ? "?" + query : "")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the absolute URI.
     *
     * @return the absolute URI
     * @throws IllegalStateException if the location is relative
     */
    public URI toAbsoluteUri() {
        if (repoUri == null) {
            throw new IllegalStateException("Relative location: " + toRelativeUri()); //$NON-NLS-1$
        }
        // repoUri never ends with a slash and servicePart always ends with one, so exactly one
        // slash separates each part.
        return create(repoUri + '/' + servicePart() + toRelativeUri());
    }

    /**
     * Returns the absolute form if the location is absolute, else the relative form.
     */
    @Override
    public String toString() {
        return repoUri == null ? toRelativeUri().toString() : toAbsoluteUri().toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by string form. Repository, service, segments and raw query must all match,
        // so "a=1&b=2" differs from "b=2&a=1", and a relative location never equals an absolute
        // one.
        return obj instanceof Location && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Uses the same string as equals, so equal locations hash alike.
        return toString().hashCode();
    }

    // ------------------------------------------------------------------ helpers

    private String servicePart() {
        return serviceName == null ? "" : SERVICE + '/' + encode(serviceName) + '/'; //$NON-NLS-1$
    }

    /** Returns the index where the service or resource part of an absolute path starts, or -1. */
    private static int findResourceStart(List<String> raw) {
        for (int i = 0; i < raw.size(); i++) {
            String segment = raw.get(i);
            // The first match wins. "service" counts only when a name and at least one resource
            // segment follow it, so "…/service/x" alone does not end the repository URI.
            if ((SERVICE.equals(segment) && i + 2 < raw.size()) || RESOURCE.equals(segment) || CONTENT.equals(segment)) {
                return i;
            }
        }
        return -1;
    }

    private static Kind kindOf(List<String> segments) {
        int n = segments.size();
        // A content path with more than two segments falls through and is treated as virtual.
        if (CONTENT.equals(segments.get(0)) && n <= 2) {
            return n == 1 ? Kind.CONTENT_COLLECTION : Kind.CONTENT;
        }
        if (RESOURCE.equals(segments.get(0)) && n >= 3) {
            String form = segments.get(1);
            // itemOid takes 3 to 5 segments (type, item id, state id). Longer paths become
            // virtual.
            if (ITEM_OID.equals(form) && n <= 5) {
                return n == 3 ? Kind.ITEM_COLLECTION : Kind.ITEM;
            }
            if (ITEM_NAME.equals(form) && n == 4) {
                return Kind.NAMED;
            }
            if (ITEM_PATH.equals(form) && n >= 4) {
                return Kind.ITEM_PATH;
            }
        }
        // Anything else is virtual, including resource paths that fit none of the forms above.
        return Kind.VIRTUAL;
    }

    private static List<String> itemSegments(IItemHandle handle, boolean withState) {
        List<String> segments = new ArrayList<String>(5);
        segments.add(RESOURCE);
        segments.add(ITEM_OID);
        segments.add(typeSegment(handle.getItemType()));
        segments.add(handle.getItemId().getUuidValue());
        if (withState) {
            // Callers must have checked that the state id is set.
            segments.add(handle.getStateId().getUuidValue());
        }
        return segments;
    }

    private static String typeSegment(IItemType type) {
        // getItemType splits at the last dot, so a type name containing a dot does not round-trip.
        return type.getNamespaceURI() + '.' + type.getName();
    }

    private static String trimSlash(String uri) {
        if (uri == null) {
            return null;
        }
        String result = uri;
        // Strips every trailing slash, e.g. "h//" gives "h".
        while (result.endsWith("/")) { //$NON-NLS-1$
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static String join(List<String> parts, boolean encoded) {
        StringBuilder b = new StringBuilder();
        for (String part : parts) {
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(encoded ? encode(part) : part);
        }
        return b.toString();
    }

    private static URI create(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            // Unchecked, because a malformed repository URI given to a factory only shows up here.
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encodes a path segment (UTF-8); unreserved characters stay as they are. */
    private static String encode(String segment) {
        StringBuilder b = new StringBuilder(segment.length());
        // Works on UTF-8 bytes. Everything but the RFC 3986 unreserved characters is escaped,
        // including "/" and "+", so "a b/c" gives "a%20b%2Fc".
        for (byte by : segment.getBytes(StandardCharsets.UTF_8)) {
            int c = by & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.'
                    || c == '_' || c == '~') {
                b.append((char) c);
            } else {
                // Two uppercase hex digits per byte, e.g. 0xE9 gives "%E9".
                b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return b.toString();
    }

    /** Decodes a percent-encoded path segment (UTF-8); "+" stays a plus sign. */
    private static String decode(String segment) {
        if (segment.indexOf('%') < 0) {
            return segment;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(segment.length());
        int i = 0;
        while (i < segment.length()) {
            int percent = segment.indexOf('%', i);
            int end = percent < 0 ? segment.length() : percent;
            // Plain text between escapes is added as UTF-8 bytes, so it joins the escaped bytes
            // into one sequence that is decoded together.
            byte[] plain = segment.substring(i, end).getBytes(StandardCharsets.UTF_8);
            out.write(plain, 0, plain.length);
            if (percent < 0) {
                break;
            }
            // An escape needs two more characters, so "ab%4" is rejected. Non-hex digits fail in
            // parseInt with NumberFormatException, which is an IllegalArgumentException.
            if (percent + 2 >= segment.length()) {
                throw new IllegalArgumentException("Malformed escape in " + segment); //$NON-NLS-1$
            }
            out.write(Integer.parseInt(segment.substring(percent + 1, percent + 3), 16));
            i = percent + 3;
        }
        // Byte sequences that are not valid UTF-8 become replacement characters instead of
        // failing.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes a form-encoded query name or value. */
    private static String formDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support.
            throw new IllegalStateException(e);
        }
    }
}
