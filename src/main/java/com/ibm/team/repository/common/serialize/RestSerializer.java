/*
 * One class serves as writer of objects, writer of error bodies and reader of entities, with the
 * json flag fixed at construction choosing the format for serialize and apply. JSON goes through
 * the held EObjectJSONMarshaller, which names referenced objects through the optional URI
 * serializer; XML goes through the EObject literal marshaller fetched from MarshalFactory on each
 * call. Failures surface as SerializeException wrapping the cause, and no method closes the writer
 * or reader it is given.
 */
package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectJSONMarshaller;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Serialization of EMF objects and errors for the REST services, as JSON (in the form of
 * {@link EObjectJSONMarshaller}) or as XML (in the form of the EObject XML marshaller). An error
 * is written as the JSON object <code>{"errorClass": ..., "errorMessage": ..., "errorCode": ...,
 * "errorData": ...}</code>, members without a value left out. Read entities are applied to the
 * object being created or changed: each property the entity gives replaces that property.
 */
final class RestSerializer implements ISerializer, ISerializer2, IDeserializer2 {

    private final boolean json;
    private final boolean prettyPrint;
    /**
     * Built even in XML mode, because serializeException and its errorData always use JSON.
     */
    private final EObjectJSONMarshaller jsonMarshaller;

    /**
     * @param json <code>true</code> for JSON, <code>false</code> for XML
     * @param prettyPrint whether JSON output is indented
     * @param uriSerializer names referenced objects in JSON; may be <code>null</code>
     */
    RestSerializer(boolean json, boolean prettyPrint, IURISerializer uriSerializer) {
        this.json = json;
        this.prettyPrint = prettyPrint;
        this.jsonMarshaller = new EObjectJSONMarshaller(uriSerializer);
    }

    public void serialize(Writer writer, Object object) throws SerializeException {
        try {
            if (json) {
                // The cast requires the marshaller to yield a JSON object for the top-level value;
                // the write helper then applies prettyPrint and flushes.
                write((JSONObject) jsonMarshaller.marshalObjectToJSON(object), writer);
            } else {
                writer.write(MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL).marshalObjectToString(object));
                writer.flush();
            }
        } catch (MarshallingException e) {
            // String.valueOf turns a null message into the text "null", so the exception always
            // gets a message.
            throw new SerializeException(String.valueOf(e.getMessage()), e);
        } catch (IOException e) {
            throw new SerializeException(String.valueOf(e.getMessage()), e);
        }
    }

    public void serializeException(Throwable exception, Integer errorCode, Writer writer) throws TeamRepositoryException {
        JSONObject error = new JSONObject();
        error.put("errorClass", exception.getClass().getName()); //$NON-NLS-1$
        if (exception.getMessage() != null) {
            error.put("errorMessage", exception.getMessage()); //$NON-NLS-1$
        }
        if (errorCode != null) {
            // Widened to Long, so a status of 404 is written as the number 404.
            error.put("errorCode", Long.valueOf(errorCode.longValue())); //$NON-NLS-1$
        }
        // errorData is added only when the exception carries an EObject; data of other kinds is
        // left out rather than causing a failure.
        if (exception instanceof TeamRepositoryException && ((TeamRepositoryException) exception).getData() instanceof EObject) {
            try {
                error.put("errorData", jsonMarshaller.marshalObjectToJSON(((TeamRepositoryException) exception).getData())); //$NON-NLS-1$
            } catch (MarshallingException e) {
                throw new SerializeException(String.valueOf(e.getMessage()), e);
            }
        }
        // The error is written as JSON even when this instance was made for XML.
        write(error, writer);
    }

    public IItem deserializeNewItem(IItemType itemType, Reader reader) throws SerializeException {
        IItem item = itemType.createItem();
        apply(item, reader);
        return item;
    }

    /**
     * Changes the given object in place and returns that same instance.
     */
    public IItem deserializeWorkingCopy(IItem workingCopy, Reader reader) throws SerializeException {
        apply(workingCopy, reader);
        return workingCopy;
    }

    public IVirtual deserializeVirtual(IVirtualType type, Reader reader) throws SerializeException {
        IVirtual virtual = type.createVirtual();
        apply(virtual, reader);
        return virtual;
    }

    /** Reads the entity and sets the properties it gives on <code>target</code>. */
    private void apply(Object target, Reader reader) throws SerializeException {
        if (!(target instanceof EObject)) {
            throw new SerializeException("Cannot deserialize into " + target); //$NON-NLS-1$
        }
        EObject eObject = (EObject) target;
        try {
            if (json) {
                // The whole entity is parsed first, then its members are applied onto the existing
                // object rather than building a new one.
                jsonMarshaller.demarshalJSONToObject(JSONObject.parse(reader), eObject);
                return;
            }
            // XML is read fully into a string because the literal marshaller demarshals from text,
            // giving a separate source object whose features are copied below.
            StringWriter text = new StringWriter();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            EObject source = (EObject) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL)
                    .demarshalObjectFromString(text.toString());
            for (EStructuralFeature feature : source.eClass().getEAllStructuralFeatures()) {
                // Features are matched by name, so a property of the source class that the
                // target's class lacks is skipped.
                EStructuralFeature targetFeature = eObject.eClass().getEStructuralFeature(feature.getName());
                // Only properties the entity actually set are copied; a target whose name is set
                // keeps it when the entity leaves name unset. Unchangeable, derived and transient
                // target features are never written.
                if (!source.eIsSet(feature) || targetFeature == null || !targetFeature.isChangeable()
                        || targetFeature.isDerived() || targetFeature.isTransient()) {
                    continue;
                }
                Object value = source.eGet(feature);
                // A many-valued feature is handed over as a fresh list so the source's own list is
                // not passed into the target; eSet then replaces the target's whole list.
                eObject.eSet(targetFeature, feature.isMany() ? new ArrayList<Object>((List<?>) value) : value);
            }
        } catch (Exception e) {
            throw new SerializeException(String.valueOf(e.getMessage()), e);
        }
    }

    private void write(JSONObject object, Writer writer) throws SerializeException {
        try {
            // Flushing makes the output reach the underlying stream even though the caller keeps
            // the writer open.
            object.serialize(writer, prettyPrint);
            writer.flush();
        } catch (Exception e) {
            throw new SerializeException(String.valueOf(e.getMessage()), e);
        }
    }
}
