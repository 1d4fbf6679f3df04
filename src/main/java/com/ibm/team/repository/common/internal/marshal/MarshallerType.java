package com.ibm.team.repository.common.internal.marshal;

/**
 * The kinds of marshaller {@link MarshalFactory#getMarshaller(MarshallerType)} provides.
 */
public enum MarshallerType {
    /** EMF objects as XML, the form items are stored and exchanged in. */
    EOBJECT_LITERAL,
    /** EMF objects as XML with the settings of repository export and import. */
    MIGRATION_LITERAL,
    /** EMF objects as JSON. */
    JSON_LITERAL,
    /** Timestamps as epoch milliseconds. */
    TIMESTAMP_LITERAL,
    /** UUIDs as their text form. */
    UUID_LITERAL
}
