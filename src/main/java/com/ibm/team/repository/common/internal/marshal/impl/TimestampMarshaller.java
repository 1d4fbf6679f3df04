package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.Marshaller;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Marshals timestamps as their milliseconds since the epoch in decimal, e.g. "1000" for one
 * second after the epoch. The form does not depend on the time zone; nanoseconds below a
 * millisecond are dropped.
 */
public class TimestampMarshaller implements Marshaller {

    /**
     * @param object a {@link Date} (usually a {@link Timestamp})
     * @throws IllegalArgumentException if the object is not a date
     */
    public String marshalObjectToString(Object object) {
        if (!(object instanceof Date)) {
            throw new IllegalArgumentException("Not a timestamp: " + object); //$NON-NLS-1$
        }
        return Long.toString(((Date) object).getTime());
    }

    /**
     * @return a {@link Timestamp}
     * @throws IllegalArgumentException if the string is not a whole number
     */
    public Object demarshalObjectFromString(String string) {
        return new Timestamp(Long.parseLong(string.trim()));
    }
}
