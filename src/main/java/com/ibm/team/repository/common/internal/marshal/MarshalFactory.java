package com.ibm.team.repository.common.internal.marshal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectJSONMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.TimestampMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.UUIDMarshaller;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Hands out the shared marshaller of each {@link MarshallerType}. The marshallers keep no state
 * between calls, so one instance of each serves every caller.
 */
public class MarshalFactory {

    /** The factory. */
    public static final MarshalFactory eINSTANCE = new MarshalFactory();

    /**
     * The constructor fills in every MarshallerType constant, so lookup by a constant never
     * returns null.
     */
    private final Map<MarshallerType, Marshaller> marshallers = new EnumMap<MarshallerType, Marshaller>(MarshallerType.class);

    /**
     * Private: eINSTANCE is the only instance.
     */
    private MarshalFactory() {
        marshallers.put(MarshallerType.EOBJECT_LITERAL, new EObjectMarshaller());
        marshallers.put(MarshallerType.MIGRATION_LITERAL, new EObjectMigrationMarshaller());
        marshallers.put(MarshallerType.JSON_LITERAL, new EObjectJSONMarshaller());
        marshallers.put(MarshallerType.TIMESTAMP_LITERAL, new TimestampMarshaller());
        marshallers.put(MarshallerType.UUID_LITERAL, new UUIDMarshaller());
    }

    /**
     * @param type the kind of marshaller
     * @return the marshaller of that kind
     */
    public Marshaller getMarshaller(MarshallerType type) {
        return marshallers.get(type);
    }

    /**
     * Returns the default marshaller for objects of a class: XML for EMF objects, and the
     * timestamp and UUID marshallers for those classes.
     *
     * @param objectClass the class of the objects to marshal
     * @return the marshaller, or <code>null</code> when no marshaller handles the class
     */
    public Marshaller getMarshaller(Class<?> objectClass) {
        // objectClass must not be null. The JSON and migration marshallers are never chosen here;
        // ask for them by type.
        if (EObject.class.isAssignableFrom(objectClass)) {
            return getMarshaller(MarshallerType.EOBJECT_LITERAL);
        }
        // Subclasses of Date, such as java.sql.Timestamp, also get the timestamp marshaller.
        if (Date.class.isAssignableFrom(objectClass)) {
            return getMarshaller(MarshallerType.TIMESTAMP_LITERAL);
        }
        // Only the exact class matches, not subclasses.
        if (UUID.class.equals(objectClass)) {
            return getMarshaller(MarshallerType.UUID_LITERAL);
        }
        return null;
    }
}
