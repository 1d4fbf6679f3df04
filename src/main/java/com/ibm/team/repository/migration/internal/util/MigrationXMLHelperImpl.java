/*
 * Controls how XML attribute text becomes data values during migration loads. A system property,
 * read on every conversion, chooses between the inherited `createFromString` and the more direct
 * `doCreateFromString`.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.marshal.util.WebServicesXMLHelperImpl;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class MigrationXMLHelperImpl extends WebServicesXMLHelperImpl {

    private static final String TRUE = Boolean.TRUE.toString();

    public MigrationXMLHelperImpl() {
        super();
    }

    public MigrationXMLHelperImpl(XMLResource resource) {
        super(resource);
    }

    protected Object createFromString(EFactory factory, EDataType dataType,
            String value) {
        // The property is read on every value, so a change to it takes effect on the next
        // conversion.
        if (!shouldDecodeControlCharacters()) {
            return super.doCreateFromString(factory, dataType, value);
        }
        return super.createFromString(factory, dataType, value);
    }

    /**
     * If the property is absent, it counts as "true". Any other string, compared case-sensitively,
     * turns the choice off.
     */
    private static boolean shouldDecodeControlCharacters() {
        String value = System.getProperty(
                "com.ibm.team.repository.common.serialize.decodeControlCharacters", //$NON-NLS-1$
                /* default = */TRUE);
        return value.equals(TRUE);
    }

}
