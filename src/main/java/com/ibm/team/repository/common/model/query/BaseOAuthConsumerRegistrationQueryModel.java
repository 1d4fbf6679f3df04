package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.StringExtensionsField;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.ast.IStringField;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of OAuth consumer registrations.
 */
public final class BaseOAuthConsumerRegistrationQueryModel {

    /**
     * Never called; the class only holds the nested model.
     */
    private BaseOAuthConsumerRegistrationQueryModel() {
        // holder only
    }

    /**
     * The query model of OAuth consumer registrations; {@link #ROOT} starts queries over them.
     */
    public static final class OAuthConsumerRegistrationQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final OAuthConsumerRegistrationQueryModel ROOT = new OAuthConsumerRegistrationQueryModel(
                RepositoryPackage.eINSTANCE.getOAuthConsumerRegistration());

        /**
         * Private, so ROOT, built from the OAuth consumer registration EClass, is the only
         * instance.
         */
        private OAuthConsumerRegistrationQueryModel(EClass itemEClass) {
            super(itemEClass);
        }

        /** @return the consumer key field */
        public IStringField key() {
            // A string field, matching the String consumer key that registerConsumer returns.
            return stringField("key"); //$NON-NLS-1$
        }

        /** @return the string state extensions */
        public StringExtensionsField stringExtensions() {
            return stringExtensionsField("stringExtensions"); //$NON-NLS-1$
        }
    }
}
