package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.IURISerializer;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;

/**
 * Marshals EMF objects as JSON objects. An object becomes a JSON object with its class under
 * {@value #TYPE_KEY} (<code>nsURI#//ClassName</code>) and one member per set, stored
 * (non-transient, non-derived) feature, named like the feature. Strings, booleans and numbers
 * map to their JSON kinds, dates and timestamps to ISO 8601 text in UTC, UUIDs to their text
 * form, enumerations to their literals, other data types to their factory's text; many-valued
 * features become arrays. Contained objects are nested. Referenced objects are written as a URI
 * when a {@link IURISerializer} gives one, else nested unless that would repeat an object being
 * written.
 */
public class EObjectJSONMarshaller implements Marshaller {

    /** Member holding the class of a marshalled object. */
    public static final String TYPE_KEY = "_eClass"; //$NON-NLS-1$

    /**
     * When null, references are always nested, and reading a reference given as a URI string
     * fails.
     */
    private final IURISerializer uriSerializer;

    /**
     * Creates a marshaller that nests referenced objects.
     */
    public EObjectJSONMarshaller() {
        this(null);
    }

    /**
     * @param uriSerializer turns referenced objects into URIs and back; may be <code>null</code>
     */
    public EObjectJSONMarshaller(IURISerializer uriSerializer) {
        this.uriSerializer = uriSerializer;
    }

    /**
     * @param object an {@link EObject}
     * @return the object as a {@link JSONObject}
     * @throws MarshallingException if a value cannot be marshalled
     */
    public Object marshalObjectToJSON(Object object) throws MarshallingException {
        if (!(object instanceof EObject)) {
            throw new MarshallingException("Not an EMF object: " + object); //$NON-NLS-1$
        }
        // Used as an identity set of the objects being written, so equal but distinct objects are
        // tracked apart. The values are unused.
        return toJSON((EObject) object, new IdentityHashMap<EObject, Object>());
    }

    public String marshalObjectToString(Object object) throws MarshallingException {
        // Always a JSONObject, since marshalObjectToJSON returns the result of toJSON.
        JSONObject json = (JSONObject) marshalObjectToJSON(object);
        StringWriter writer = new StringWriter();
        try {
            json.serialize(writer);
        } catch (Exception e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
        return writer.toString();
    }

    /**
     * @return the {@link EObject} of the class named by the {@value #TYPE_KEY} member
     */
    public Object demarshalObjectFromString(String string) throws MarshallingException {
        JSONObject json;
        try {
            json = JSONObject.parse(new StringReader(string));
        } catch (Exception e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
        return demarshalJSONToObject(json, null);
    }

    /**
     * Sets the features of an object from a JSON object.
     *
     * @param json a JSON object as written by {@link #marshalObjectToJSON(Object)}
     * @param target the object to fill; <code>null</code> creates one of the class named by the
     *            {@value #TYPE_KEY} member
     * @return the filled object
     * @throws MarshallingException if the class is unknown, a member names no feature of the
     *             class or a value does not fit its feature
     */
    public EObject demarshalJSONToObject(Object json, EObject target) throws MarshallingException {
        if (!(json instanceof JSONObject)) {
            throw new MarshallingException("Not a JSON object: " + json); //$NON-NLS-1$
        }
        JSONObject object = (JSONObject) json;
        if (target == null) {
            // The type member is needed only when creating the object; with a target given it is
            // skipped below.
            target = EcoreUtil.create(findClass(object.get(TYPE_KEY)));
        }
        EClass eClass = target.eClass();
        for (Object key : object.keySet()) {
            if (TYPE_KEY.equals(key)) {
                continue;
            }
            // A member naming no feature fails the whole read, while known features that are not
            // stored are skipped quietly.
            EStructuralFeature feature = eClass.getEStructuralFeature((String) key);
            if (feature == null) {
                throw new MarshallingException("Unknown property " + key + " of " + eClass.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (!isStored(feature)) {
                continue;
            }
            Object value = object.get((String) key);
            // A single value is taken as a one-element list and null as an empty one; eSet
            // replaces the whole list.
            if (feature.isMany()) {
                List<Object> values = new ArrayList<Object>();
                if (value instanceof List<?>) {
                    for (Object element : (List<?>) value) {
                        values.add(fromJSON(feature, element));
                    }
                } else if (value != null) {
                    values.add(fromJSON(feature, value));
                }
                target.eSet(feature, values);
            } else if (value == null) {
                // An explicit null unsets the feature rather than setting it to null.
                target.eUnset(feature);
            } else {
                target.eSet(feature, fromJSON(feature, value));
            }
        }
        return target;
    }

    private JSONObject toJSON(EObject eObject, Map<EObject, Object> inProgress) throws MarshallingException {
        // Marked before the features are visited so a reference back to this object is seen;
        // removed afterwards, so an object reached again along another path is written again.
        inProgress.put(eObject, Boolean.TRUE);
        JSONObject json = new JSONObject();
        EClass eClass = eObject.eClass();
        json.put(TYPE_KEY, eClass.getEPackage().getNsURI() + "#//" + eClass.getName()); //$NON-NLS-1$
        // Includes inherited features. Unset features are left out, so reading leaves them at
        // their defaults.
        for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
            if (!isStored(feature) || !eObject.eIsSet(feature)) {
                continue;
            }
            Object value = eObject.eGet(feature);
            if (feature.isMany()) {
                JSONArray array = new JSONArray();
                // the array holds values of any JSON type, not only objects
                @SuppressWarnings("unchecked")
                List<Object> elements = (List<Object>) (List<?>) array;
                for (Object element : (List<?>) value) {
                    Object converted = toJSON(feature, element, inProgress);
                    // Null marks a reference back to an object being written; it is dropped, so
                    // the array can be shorter than the list.
                    if (converted != null) {
                        elements.add(converted);
                    }
                }
                json.put(feature.getName(), array);
            } else if (value != null) {
                Object converted = toJSON(feature, value, inProgress);
                if (converted != null) {
                    json.put(feature.getName(), converted);
                }
            }
        }
        inProgress.remove(eObject);
        return json;
    }

    private Object toJSON(EStructuralFeature feature, Object value, Map<EObject, Object> inProgress) throws MarshallingException {
        if (feature instanceof EAttribute) {
            return primitiveToJSON(((EAttribute) feature).getEAttributeType(), value);
        }
        EObject target = (EObject) value;
        // Contained objects are always nested. Other references prefer a URI; without one, an
        // object reached along several paths is written once per path, and reading creates a
        // separate copy for each.
        if (!((EReference) feature).isContainment()) {
            String uri = toURI(target);
            if (uri != null) {
                return uri;
            }
            // Null makes the caller omit the value instead of recursing without end.
            if (inProgress.containsKey(target)) {
                return null;
            }
        }
        return toJSON(target, inProgress);
    }

    private Object primitiveToJSON(EDataType dataType, Object value) throws MarshallingException {
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            // All integral types are written as Long and narrowed back to the feature type by
            // toNumber on reading.
            return Long.valueOf(((Number) value).longValue());
        }
        if (value instanceof Float || value instanceof Double) {
            // A Float widens to Double and may show more digits: 0.1f is written as
            // 0.10000000149011612.
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Date || value instanceof UUID) {
            try {
                // The handler is chosen by the runtime class of the value, not by the feature
                // type.
                return IPrimitiveRegistry.INSTANCE.getHandler(value.getClass()).objectToString(value);
            } catch (TeamRepositoryException e) {
                throw new MarshallingException(String.valueOf(e.getMessage()), e);
            }
        }
        if (value instanceof Enumerator) {
            return ((Enumerator) value).getLiteral();
        }
        return EcoreUtil.convertToString(dataType, value);
    }

    private Object fromJSON(EStructuralFeature feature, Object value) throws MarshallingException {
        if (feature instanceof EReference) {
            if (value instanceof String) {
                // A string for a reference is always taken as a URI; a nested object is always
                // created anew, never matched to an existing one.
                return fromURI((String) value, (EReference) feature);
            }
            return demarshalJSONToObject(value, null);
        }
        EDataType dataType = ((EAttribute) feature).getEAttributeType();
        Class<?> type = dataType.getInstanceClass();
        try {
            if (type == null) {
                // A data type without an instance class is parsed from the text form by its
                // factory.
                return EcoreUtil.createFromString(dataType, String.valueOf(value));
            }
            if (Date.class.isAssignableFrom(type) || UUID.class.equals(type)) {
                return IPrimitiveRegistry.INSTANCE.getHandler(type).stringToObject(value);
            }
            if (value instanceof Number) {
                // Narrowing follows Java conversions: 3000000000 read into an int gives
                // -1294967296, and 2.7 gives 2.
                Object number = toNumber((Number) value, type);
                if (number != null) {
                    return number;
                }
            }
            if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
                return value;
            }
            if (value instanceof String && type == String.class) {
                return value;
            }
            // Covers other pairings, e.g. the string "42" for an int feature or an enumeration
            // literal, parsed by the data type's factory.
            return EcoreUtil.createFromString(dataType, String.valueOf(value));
        } catch (TeamRepositoryException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        } catch (RuntimeException e) {
            throw new MarshallingException("Invalid value " + value + " for " + feature.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static Object toNumber(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(n.intValue());
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(n.longValue());
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(n.shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(n.byteValue());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(n.doubleValue());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(n.floatValue());
        }
        if (type == BigInteger.class) {
            // Going through the text keeps every digit of a Long. A Double with a fraction or an
            // exponent, such as 1.0E20, makes BigInteger fail, reported as an invalid value.
            return new BigInteger(n.toString());
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(n.toString());
        }
        // Null sends the caller on to the type checks and text parsing.
        return null;
    }

    private String toURI(EObject target) throws MarshallingException {
        if (uriSerializer == null) {
            return null;
        }
        try {
            return uriSerializer.toURI(target);
        } catch (TeamRepositoryException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
    }

    private Object fromURI(String uri, EReference reference) throws MarshallingException {
        if (uriSerializer == null) {
            throw new MarshallingException("Cannot resolve the URI " + uri + " of " + reference.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            Object object = uriSerializer.fromURI(uri);
            // Also rejects a null result, so eSet never gets an object of the wrong class.
            if (!reference.getEReferenceType().isInstance(object)) {
                throw new MarshallingException("The URI " + uri + " does not name a " + reference.getEReferenceType().getName()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return object;
        } catch (TeamRepositoryException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
    }

    /** Finds the class named <code>nsURI#//ClassName</code> in the global package registry. */
    private static EClass findClass(Object name) throws MarshallingException {
        // A missing or non-string member finds no package and fails as an unknown class.
        String text = name instanceof String ? (String) name : ""; //$NON-NLS-1$
        int hash = text.indexOf("#//"); //$NON-NLS-1$
        // hash > 0 demands text before "#//": "ns#//Item" names class Item of the package
        // registered as ns.
        EPackage ePackage = hash > 0 ? EPackage.Registry.INSTANCE.getEPackage(text.substring(0, hash)) : null;
        EClassifier classifier = ePackage == null ? null : ePackage.getEClassifier(text.substring(hash + 3));
        // Abstract classes, interfaces included, cannot be created, so they are refused here.
        if (!(classifier instanceof EClass) || ((EClass) classifier).isAbstract()) {
            throw new MarshallingException("Unknown class " + name); //$NON-NLS-1$
        }
        return (EClass) classifier;
    }

    /** Features written and read: stored, changeable and not feature maps. */
    private static boolean isStored(EStructuralFeature feature) {
        // Unchangeable features could not be set on reading. Container references are left out
        // because nesting restores the container, and writing it would walk back up the tree.
        return !feature.isTransient() && !feature.isDerived() && feature.isChangeable()
                && !FeatureMapUtil.isFeatureMap(feature)
                && !(feature instanceof EReference && ((EReference) feature).isContainer());
    }
}
