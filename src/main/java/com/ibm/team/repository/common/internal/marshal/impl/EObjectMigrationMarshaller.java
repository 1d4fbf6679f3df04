package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallingException;

import java.io.InputStream;
import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLResource;
import org.xml.sax.InputSource;

/**
 * The XML marshaller of repository export and import. Besides the plain reading of
 * {@link EObjectMarshaller}, it reads archive entries into a resource the importer supplies,
 * with the importer's load options (extended metadata mapping old namespaces, the XML name to
 * feature cache, ...), and leaves the object in that resource so that unknown content recorded
 * during the load can be inspected.
 */
public class EObjectMigrationMarshaller extends EObjectMarshaller {

    /**
     * Creates a marshaller with the default save options.
     */
    public EObjectMigrationMarshaller() {
        super();
    }

    /**
     * @param options EMF save options added to, or replacing, the defaults; may be <code>null</code>
     */
    public EObjectMigrationMarshaller(Map<?, ?> options) {
        super(options);
    }

    /**
     * Reads one object into <code>resource</code>.
     *
     * @param in the XML document; its encoding is taken from the document
     * @param loadOptions EMF load options added to, or replacing, the defaults; may be <code>null</code>
     * @param resource a new resource to load into; the object stays in it
     * @return the root object of the document
     * @throws MarshallingException if the document cannot be read
     */
    public Object demarshalInputStreamToObject(InputStream in, Map<?, ?> loadOptions, XMLResource resource) throws MarshallingException {
        return load(new InputSource(in), loadOptions, resource);
    }
}
