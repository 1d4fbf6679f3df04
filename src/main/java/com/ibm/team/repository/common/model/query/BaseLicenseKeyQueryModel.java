package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.ast.IStringField;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of stored license keys.
 */
public final class BaseLicenseKeyQueryModel {

    /**
     * Never called; the class only holds the nested model.
     */
    private BaseLicenseKeyQueryModel() {
        // holder only
    }

    /**
     * The query model of stored license keys; {@link #ROOT} starts queries over them.
     */
    public static final class LicenseKeyQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final LicenseKeyQueryModel ROOT = new LicenseKeyQueryModel(
                RepositoryPackage.eINSTANCE.getLicenseKey());

        /**
         * Private, so ROOT, built from the license key EClass, is the only instance.
         */
        private LicenseKeyQueryModel(EClass itemEClass) {
            super(itemEClass);
        }

        /** @return the license id field */
        public IStringField id() {
            // A string field, so compare it with _eq or _like, not as a UUID.
            return stringField("id"); //$NON-NLS-1$
        }
    }
}
