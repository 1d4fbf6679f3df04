package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.StringExtensionsField;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of change events.
 */
public final class BaseChangeEventQueryModel {

    /**
     * Never called; the class only holds the nested model.
     */
    private BaseChangeEventQueryModel() {
        // holder only
    }

    /**
     * The query model of change events; {@link #ROOT} starts queries over them.
     */
    public static final class ChangeEventQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final ChangeEventQueryModel ROOT = new ChangeEventQueryModel(
                RepositoryPackage.eINSTANCE.getChangeEvent());

        /**
         * Private, so ROOT, built from the change event EClass when the class loads, is the only
         * instance.
         */
        private ChangeEventQueryModel(EClass itemEClass) {
            super(itemEClass);
        }

        /** @return the context id field */
        public IUUIDField contextId() {
            // The field is built from this literal name, not the method name; NON-NLS keeps it out
            // of translation.
            return uuidField("contextId"); //$NON-NLS-1$
        }

        /** @return the last modification time field */
        public IDateTimeField modified() {
            return dateTimeField("modified"); //$NON-NLS-1$
        }

        /** @return the event category field */
        public IStringField eventCategory() {
            return stringField("eventCategory"); //$NON-NLS-1$
        }

        /** @return the expiration time field */
        public IDateTimeField eventExpiration() {
            // Separate from modified, so filter on this field to select events by when they
            // expire.
            return dateTimeField("eventExpiration"); //$NON-NLS-1$
        }

        /** @return the string state extensions */
        public StringExtensionsField stringExtensions() {
            return stringExtensionsField("stringExtensions"); //$NON-NLS-1$
        }
    }
}
