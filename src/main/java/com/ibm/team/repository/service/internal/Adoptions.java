/*
 * Reads one boolean repository service property once, when the class loads, and exposes its
 * negation through a static check on whether non-adoption cases should fail.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Adoptions {
    public final static Log LOGGER = LogFactory.getLog(Adoptions.class);

    private static final boolean TOLERANT = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.adoptions.tolerantMode");

    private Adoptions( ) { }

    public static boolean shouldFailForNonAdoptions( ) {
        return !TOLERANT;
    }
}
