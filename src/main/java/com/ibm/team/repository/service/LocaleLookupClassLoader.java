/*
 * Class loader that delegates to its parent and changes resource lookup only for names ending in
 * _en.properties.
 */
package com.ibm.team.repository.service;

import java.net.URL;

class LocaleLookupClassLoader extends ClassLoader {
    private static final String EN_PROPERTIES_SUFFIX = "_en.properties"; //$NON-NLS-1$
    private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$

    LocaleLookupClassLoader(ClassLoader parent) {
        super(parent);
    }
    
    // Falls back to the base properties file when no English one exists
    @Override
    public URL getResource(String resName) {
        // The normal lookup runs first, so an existing English file always wins.
        URL resource = super.getResource(resName);
        if (resource == null && resName != null && resName.endsWith(EN_PROPERTIES_SUFFIX)) {
            // Example: messages_en.properties loses its 14-character suffix and becomes
            // messages.properties; a null result from that second lookup is returned as is.
            String withoutSuffix = resName.substring(0, resName.length() - EN_PROPERTIES_SUFFIX.length());
            String newResourceName = withoutSuffix + PROPERTIES_SUFFIX;
            resource = super.getResource(newResourceName);
        }
        return resource;
    }
}
