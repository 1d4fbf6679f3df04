/*
 * Two static helpers for the data access layer. fetchData runs a parameterized SQL query through
 * an anonymous FetchRows subclass and copies each result row into an Object array shaped by a list
 * of column indexes. reduceItemToRequestedProperties strips an item down to its identifying
 * features plus a caller-named subset, changing and returning the same item instance rather than
 * building a new one. Both report failures as InternalRepositoryException.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class MediatorUtils {

	static final String ERROR_EXEC_STMT_MSG = Messages.getServerString("MediatorUtils.errorExecutingStmt"); //$NON-NLS-1$

    /**
     * outputShape lists, in output order, the column indexes handed to the FetchRows getters, so a
     * shape of {3, 1} yields two-element arrays holding column 3 and then column 1. maxRows is
     * passed straight to execute, and rows are collected in fetch order in a LinkedList.
     */
    public static List<Object []> fetchData(Connection conn,
            String sqlQuery, int [] parmTypes, Object [] parameters, final int [] outputShape, int maxRows) throws InternalRepositoryException {
        try {
            final List<Object []> results = new LinkedList<Object []>();
            FetchRows fetcher = new FetchRows(conn, sqlQuery, parmTypes, parameters) {
                protected void processRow() throws SQLException {
                    Object [] row = new Object[outputShape.length];
                    for(int i = 0; i < outputShape.length; i++) {
                        int colIndex = outputShape[i];
                        // The checks run in this order: CLOB columns are read as strings,
                        // timestamps as timestamps, and other string columns go through the
                        // current database provider's output conversion. Anything else is read as
                        // a plain object.
                        if (isClob(colIndex)) {
                            row[i] = getString(colIndex);
                        }
                        else if (isTimestamp(colIndex)) {
                            row[i] = getTimestamp(colIndex);
                        }
                        else if (isString(colIndex)) {
                            row[i] = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertOutputStringData(getString(colIndex));
                        }
                        else {
                            row[i] = getObject(colIndex);
                        }
                    }
                    results.add(row);
                }
            };
            fetcher.execute(maxRows);

            return results;
        }
        catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(ERROR_EXEC_STMT_MSG, sqlQuery), e);
        }

	}

    /**
     * Gathers every persistent structural feature of the item's type and unsets all of them except
     * the identity features and those named in properties. The item passed in is modified in place
     * and returned.
     */
    public static Item reduceItemToRequestedProperties(Item item, String[] properties) throws InternalRepositoryException {
        Item reducedItem = item;

        List features = ItemUtil.getPersistentStructuralFeatures((ItemType) item.getItemType());
        reducedItem = reduceItem(item, features, properties);

        return reducedItem;
    }

    /**
     * Unsets every persistent feature of the item except the item id, state id,
     * context id and the requested properties.
     */
    private static Item reduceItem(Item item, List allFeatures, String [] properties) throws InternalRepositoryException {
        EClass clazz = (EClass) item.getAdapter(EClass.class);

        // Starts from all persistent features and removes the ones to keep; item id, state id and
        // context id are kept whatever properties contains. Duplicate names are harmless because
        // removing twice changes nothing.
        Set unsetThese = new HashSet(allFeatures);
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItem_ContextId());

        for(int i = 0; i < properties.length; i++) {
            String featureName = properties[i];

            EStructuralFeature feature = clazz.getEStructuralFeature(featureName);
            // A name unknown to the item's EClass aborts before any feature is unset, so a bad
            // request leaves the item unchanged.
            if(feature==null) {
                throw new InternalRepositoryException(NLS.bind("{0} is not a valid property for {1}", featureName, new Object[]{clazz.getName()}));
            }
            unsetThese.remove(feature);
        }

        // Every feature still in the set is reset with EObject.eUnset, which returns it to its
        // unset default.
        Iterator iter = unsetThese.iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            ((EObject) item).eUnset(feature);
        }

        return item;
    }

}
