package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;

/**
 * Marshals UUIDs as their text form ({@link UUID#getUuidValue()}).
 */
public class UUIDMarshaller implements Marshaller {

    /**
     * @param object a {@link UUID}
     * @throws IllegalArgumentException if the object is not a UUID
     */
    public String marshalObjectToString(Object object) {
        if (!(object instanceof UUID)) {
            throw new IllegalArgumentException("Not a UUID: " + object); //$NON-NLS-1$
        }
        return ((UUID) object).getUuidValue();
    }

    /**
     * @return a {@link UUID}
     * @throws IllegalArgumentException if the string is not the text form of a UUID
     */
    public Object demarshalObjectFromString(String string) {
        return UUID.valueOf(string.trim());
    }
}
