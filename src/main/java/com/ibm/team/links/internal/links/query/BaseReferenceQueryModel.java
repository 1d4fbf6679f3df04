package com.ibm.team.links.internal.links.query;

import com.ibm.team.repository.common.internal.querypath.ItemQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.QueryPathModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Holder of the query model of link end points.
 */
public final class BaseReferenceQueryModel {

    private BaseReferenceQueryModel() {
        // holder only
    }

    /**
     * The query model of a link end point, reached from a link's sourceRef or targetRef.
     */
    public static final class ReferenceQueryModel extends QueryPathModel {

        /**
         * Creates the model of an end point.
         * 
         * @param parent the model of the link
         * @param reference the name of the end point feature
         */
        public ReferenceQueryModel(QueryPathModel parent, String reference) {
            // The parent and the feature name form the path. For example, ROOT.sourceRef().uri()
            // addresses the uri of a link's source end point.
            super(parent, reference);
        }

        /** @return the model of the referenced item */
        public ItemQueryPathModel referencedItem() {
            // This returns an item model, so a query can go on into the item's own fields. The uri
            // and contentType fields are leaves.
            return new ItemQueryPathModel(this, "referencedItem"); //$NON-NLS-1$
        }

        /** @return the URI field */
        public IStringField uri() {
            return stringField("uri"); //$NON-NLS-1$
        }

        /** @return the content type field */
        public IStringField contentType() {
            return stringField("contentType"); //$NON-NLS-1$
        }
    }
}
