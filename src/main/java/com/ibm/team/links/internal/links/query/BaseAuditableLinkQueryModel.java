package com.ibm.team.links.internal.links.query;

import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.query.ast.IStringField;

import org.eclipse.emf.ecore.EClass;

/**
 * Holder of the query model of links.
 */
public final class BaseAuditableLinkQueryModel {

    private BaseAuditableLinkQueryModel() {
        // holder only
    }

    /**
     * The query model of links; {@link #ROOT} starts queries over them.
     */
    public static final class AuditableLinkQueryModel extends ItemQueryPathModel {

        /** The model at the root of a query. */
        public static final AuditableLinkQueryModel ROOT = new AuditableLinkQueryModel(
                LinksPackage.eINSTANCE.getAuditableLink());

        /**
         * The constructor is private, so ROOT is the only root model. End point models hang off
         * it.
         */
        private AuditableLinkQueryModel(EClass itemEClass) {
            super(itemEClass);
        }

        /** @return the name field, which holds the link type id */
        public IStringField name() {
            // The name must match the AuditableLink feature exactly.
            return stringField("name"); //$NON-NLS-1$
        }

        /** @return the model of the source end point */
        public BaseReferenceQueryModel.ReferenceQueryModel sourceRef() {
            // Each call builds a new end point model. The second argument must name the link's
            // feature: "sourceRef" here, "targetRef" below.
            return new BaseReferenceQueryModel.ReferenceQueryModel(this, "sourceRef"); //$NON-NLS-1$
        }

        /** @return the model of the target end point */
        public BaseReferenceQueryModel.ReferenceQueryModel targetRef() {
            return new BaseReferenceQueryModel.ReferenceQueryModel(this, "targetRef"); //$NON-NLS-1$
        }
    }
}
