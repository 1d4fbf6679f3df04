package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.util.WebServicesXMLHelperImpl;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLParserPool;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;
import org.xml.sax.InputSource;

/**
 * Marshals EMF objects as XML documents through EMF's XML resource support: the root element
 * names the object's class in its package's namespace, contained objects are nested elements.
 * Packages are found in the global package registry when reading. Subclasses change how single
 * attribute values are written by overriding {@link #serializeEAttributeValue}.
 */
public class EObjectMarshaller implements Marshaller {

    /** Name of the encoding of marshalled strings. */
    public static final String UTF8_ENCODING = "UTF-8"; //$NON-NLS-1$

    /** Source of the model annotations that tell the marshaller how to write a feature. */
    public static final String MARSHAL_ANNOTATION = "http:///com/ibm/team/core/marshal"; //$NON-NLS-1$

    /** Parsers are reused across loads and threads. */
    private static final XMLParserPool PARSER_POOL = new XMLParserPoolImpl();

    private final Map<Object, Object> saveOptions = new HashMap<Object, Object>();

    /**
     * Creates a marshaller with the default save options.
     */
    public EObjectMarshaller() {
        this(null);
    }

    /**
     * @param options EMF save options ({@link XMLResource} <code>OPTION_*</code>) added to, or
     *            replacing, the defaults; may be <code>null</code>
     */
    public EObjectMarshaller(Map<?, ?> options) {
        saveOptions.put(XMLResource.OPTION_FORMATTED, Boolean.FALSE);
        saveOptions.put(XMLResource.OPTION_PROCESS_DANGLING_HREF, XMLResource.OPTION_PROCESS_DANGLING_HREF_DISCARD);
        saveOptions.put(XMLResource.OPTION_CONFIGURATION_CACHE, Boolean.TRUE);
        if (options != null) {
            saveOptions.putAll(options);
        }
    }

    public String marshalObjectToString(Object object) throws MarshallingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        marshalObjectToOutputStream(object, out, StandardCharsets.UTF_8);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * @return the {@link EObject} the XML describes
     */
    public Object demarshalObjectFromString(String string) throws MarshallingException {
        return load(new InputSource(new StringReader(string)), null, null);
    }

    /**
     * Writes <code>object</code>, an {@link EObject}, as an XML document in
     * <code>charset</code>. An object inside a container or resource is written from a copy so
     * it stays where it is.
     */
    @Override
    public void marshalObjectToOutputStream(Object object, OutputStream out, Charset charset) throws MarshallingException {
        if (!(object instanceof EObject)) {
            throw new MarshallingException("Not an EMF object: " + object); //$NON-NLS-1$
        }
        EObject eObject = (EObject) object;
        Map<Object, Object> options = new HashMap<Object, Object>(saveOptions);
        options.put(XMLResource.OPTION_ENCODING, charset.name());
        XMLResource resource = new MarshalResource();
        try {
            // the object is added to the resource for the save and taken out again afterwards
            synchronized (eObject) {
                EObject root = eObject.eContainer() == null && eObject.eResource() == null ? eObject : EcoreUtil.copy(eObject);
                resource.getContents().add(root);
                try {
                    resource.save(out, options);
                } finally {
                    resource.getContents().clear();
                }
            }
        } catch (IOException e) {
            throw new MarshallingException(e.getMessage(), e);
        } catch (AttributeException e) {
            throw e.exception;
        } catch (RuntimeException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Reads an XML document; its encoding is taken from the document itself.
     */
    @Override
    public Object demarshalInputStreamToObject(InputStream in) throws MarshallingException {
        return load(new InputSource(in), null, null);
    }

    /**
     * Reads an XML document encoded in <code>charset</code>.
     */
    @Override
    public Object demarshalInputStreamToObject(InputStream in, Charset charset) throws MarshallingException {
        InputSource source = new InputSource(in);
        source.setEncoding(charset.name());
        return load(source, null, null);
    }

    /**
     * Returns the text written for a single-valued attribute of an object being marshalled.
     * The default converts the value with its data type's factory.
     *
     * @param eObject the object being written
     * @param attribute a single-valued attribute whose value is set and not <code>null</code>
     * @return the text, or <code>null</code> to use the factory conversion
     * @throws MarshallingException if the value cannot be written
     */
    protected String serializeEAttributeValue(EObject eObject, EAttribute attribute) throws MarshallingException {
        Object value = eObject.eGet(attribute);
        if (value == null) {
            return null;
        }
        EDataType dataType = attribute.getEAttributeType();
        return dataType.getEPackage().getEFactoryInstance().convertToString(dataType, value);
    }

    /**
     * Loads one object from <code>source</code>.
     *
     * @param source the document
     * @param loadOptions options replacing the defaults, may be <code>null</code>
     * @param target the resource to load into and leave the object in; <code>null</code> loads
     *            into a resource of this marshaller and detaches the object from it
     */
    Object load(InputSource source, Map<?, ?> loadOptions, XMLResource target) throws MarshallingException {
        Map<Object, Object> options = new HashMap<Object, Object>();
        options.put(XMLResource.OPTION_USE_PARSER_POOL, PARSER_POOL);
        options.put(XMLResource.OPTION_USE_DEPRECATED_METHODS, Boolean.FALSE);
        options.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
        options.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
        if (loadOptions != null) {
            options.putAll(loadOptions);
        }
        XMLResource resource = target != null ? target : new MarshalResource();
        try {
            resource.load(source, options);
        } catch (IOException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        } catch (RuntimeException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
        if (resource.getContents().isEmpty()) {
            throw new MarshallingException("The document holds no object"); //$NON-NLS-1$
        }
        EObject result = resource.getContents().get(0);
        if (target == null) {
            resource.getContents().clear();
        }
        return result;
    }

    /** Carries a {@link MarshallingException} out of EMF's save, which throws no checked exceptions. */
    private static final class AttributeException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final MarshallingException exception;

        AttributeException(MarshallingException exception) {
            super(exception);
            this.exception = exception;
        }
    }

    /**
     * The resource of one save or load: its helper routes single attribute values through
     * {@link EObjectMarshaller#serializeEAttributeValue}.
     */
    private final class MarshalResource extends XMLResourceImpl {
        @Override
        protected XMLSave createXMLSave() {
            return new MarshalSave(createXMLHelper());
        }

        @Override
        protected XMLHelper createXMLHelper() {
            return new WebServicesXMLHelperImpl(this) {
                private EObject currentObject;
                private EAttribute currentAttribute;

                @Override
                public Object getValue(EObject object, EStructuralFeature feature) {
                    boolean single = feature instanceof EAttribute && !feature.isMany();
                    currentObject = single ? object : null;
                    currentAttribute = single ? (EAttribute) feature : null;
                    return super.getValue(object, feature);
                }

                @Override
                public String convertToString(EFactory factory, EDataType dataType, Object value) {
                    EAttribute attribute = currentAttribute;
                    currentAttribute = null;
                    if (attribute != null && attribute.getEAttributeType() == dataType) {
                        try {
                            String text = serializeEAttributeValue(currentObject, attribute);
                            if (text != null) {
                                return XMLEscapeUtil.encodeControlChars(text);
                            }
                        } catch (MarshallingException e) {
                            throw new AttributeException(e);
                        }
                    }
                    return super.convertToString(factory, dataType, value);
                }
            };
        }
    }

    /**
     * Writes the references that the model marks with the marshal annotation
     * (<code>containment="true"</code> under {@value #MARSHAL_ANNOTATION}), the entries of map
     * features and the references to item handles, nested in their owner as contained objects,
     * so that reading the document gives them back.
     */
    private static final class MarshalSave extends XMLSaveImpl {
        MarshalSave(XMLHelper helper) {
            super(helper);
        }

        @Override
        protected void init(XMLResource resource, Map<?, ?> options) {
            super.init(resource, options);
            featureTable = new Lookup(map, extendedMetaData, elementHandler) {
                @Override
                protected int featureKind(EStructuralFeature feature) {
                    // map entries belong to their map, and item handles to their referrer, even
                    // where the model does not say so
                    if (feature instanceof EReference && !feature.isTransient()
                            && ("true".equals(EcoreUtil.getAnnotation(feature, MARSHAL_ANNOTATION, "containment")) //$NON-NLS-1$ //$NON-NLS-2$
                                    || feature.getEType().getInstanceClass() == Map.Entry.class
                                    || RepositoryPackage.eINSTANCE.getItemHandle().isSuperTypeOf(((EReference) feature).getEReferenceType()))) {
                        return feature.isMany() ? OBJECT_CONTAIN_MANY : OBJECT_CONTAIN_SINGLE;
                    }
                    return super.featureKind(feature);
                }
            };
        }
    }
}
