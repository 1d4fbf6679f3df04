/*
 * Holds shared EMF metadata that is looked up once from the repository package: the EClasses for
 * item handles, content and helpers, and the names of an item handle's item id and state id
 * features.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EClass;

public interface IItemReaderConstants {
    static final EClass ITEM_HANDLE_CLASS = RepositoryPackage.eINSTANCE.getItemHandle();
    static final EClass CONTENT_CLASS = RepositoryPackage.eINSTANCE.getContent();
    static final EClass HELPER_CLASS = RepositoryPackage.eINSTANCE.getHelper();
    static final String ITEM_ID_FEATURE_NAME = RepositoryPackage.eINSTANCE.getItemHandle_ItemId().getName();
    static final String STATE_ID_FEATURE_NAME = RepositoryPackage.eINSTANCE.getItemHandle_StateId().getName();
}
