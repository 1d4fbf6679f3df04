package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.HashMap;

/**
 * The hash map the named collections keep their elements in.
 */
@SuppressWarnings("rawtypes")
public class VapHashMap extends HashMap {

    /**
     * The serial version is fixed; the class adds no fields to HashMap.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty map.
     */
    public VapHashMap() {
        super();
    }
}
