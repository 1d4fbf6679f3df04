package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of the repository root.
 */
public final class BaseRepositoryRootQueryModel {

    /**
     * Never called; the class only holds the nested model.
     */
    private BaseRepositoryRootQueryModel() {
        // holder only
    }

    /**
     * The query model of the repository root; {@link #ROOT} starts queries over them.
     */
    public static final class RepositoryRootQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final RepositoryRootQueryModel ROOT = new RepositoryRootQueryModel(
                RepositoryPackage.eINSTANCE.getRepositoryRoot());

        /**
         * Private, so ROOT is the only instance; the model declares no fields and serves only as
         * the root of a query.
         */
        private RepositoryRootQueryModel(EClass itemEClass) {
            super(itemEClass);
        }
    }
}
