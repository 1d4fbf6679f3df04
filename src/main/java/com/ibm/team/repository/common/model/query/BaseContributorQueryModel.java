package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IStringField;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of contributors (users).
 */
public final class BaseContributorQueryModel {

    /**
     * Never called; the class only holds the nested model.
     */
    private BaseContributorQueryModel() {
        // holder only
    }

    /**
     * The query model of contributors (users); {@link #ROOT} starts queries over them.
     */
    public static final class ContributorQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final ContributorQueryModel ROOT = new ContributorQueryModel(
                RepositoryPackage.eINSTANCE.getContributor());

        /**
         * Private, so ROOT, built from the contributor EClass when the class loads, is the only
         * instance.
         */
        private ContributorQueryModel(EClass itemEClass) {
            super(itemEClass);
        }

        /** @return the user id field */
        public IStringField userId() {
            // Each call builds the field from this literal name; renaming the method leaves the
            // queried feature unchanged.
            return stringField("userId"); //$NON-NLS-1$
        }

        /** @return the name field */
        public IStringField name() {
            return stringField("name"); //$NON-NLS-1$
        }

        /** @return the email address field */
        public IStringField emailAddress() {
            return stringField("emailAddress"); //$NON-NLS-1$
        }

        /** @return the archived field */
        public IBooleanField archived() {
            // Filter on this field with _isTrue or _isFalse, not by comparing it to a literal.
            return booleanField("archived"); //$NON-NLS-1$
        }
    }
}
