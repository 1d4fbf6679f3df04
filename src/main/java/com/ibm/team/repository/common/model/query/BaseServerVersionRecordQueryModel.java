package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of server version records.
 */
public final class BaseServerVersionRecordQueryModel {

    /**
     * Never called; the class only holds the nested model.
     */
    private BaseServerVersionRecordQueryModel() {
        // holder only
    }

    /**
     * The query model of server version records; {@link #ROOT} starts queries over them.
     */
    public static final class ServerVersionRecordQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final ServerVersionRecordQueryModel ROOT = new ServerVersionRecordQueryModel(
                RepositoryPackage.eINSTANCE.getServerVersionRecord());

        /**
         * Private, so ROOT is the only instance; the model declares no fields and serves only as
         * the root of a query.
         */
        private ServerVersionRecordQueryModel(EClass itemEClass) {
            super(itemEClass);
        }
    }
}
