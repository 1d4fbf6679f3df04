/*
 * Holds two unsettable, lazily created EMF reference lists, one of scheduled task DTOs and one of
 * post-outermost-transaction task DTOs. The typed getters create each list on first access, and
 * the reflective eGet, eSet, eUnset and eIsSet methods dispatch feature IDs 0 and 1 to those same
 * accessors. All other feature IDs go to the EObjectImpl superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class TaskAdministrationDTOImpl extends EObjectImpl implements TaskAdministrationDTO {
	protected int ALL_FLAGS = 0;

	protected TaskAdministrationDTOImpl() {
        super();
    }

	protected EClass eStaticClass() {
        return DtoPackage.Literals.TASK_ADMINISTRATION_DTO;
    }

	/**
	 * Stays null until getScheduledTaskDTOs first runs; the unset and isSet methods test for null
	 * so that a query never creates the list.
	 */
	protected EList scheduledTaskDTOs;

	public List getScheduledTaskDTOs() {
        if (scheduledTaskDTOs == null) {
            // The third argument, 0, is the feature ID the list reports in its change
            // notifications, and it matches case 0 in the reflective switches below.
            scheduledTaskDTOs = new EObjectResolvingEList.Unsettable(ScheduledTaskDTO.class, this, 0);
        }
        return scheduledTaskDTOs;
    }

	public void unsetScheduledTaskDTOs() {
        // When the list was never created there is nothing to unset, so the call does nothing.
        if (scheduledTaskDTOs != null) ((InternalEList.Unsettable)scheduledTaskDTOs).unset();
    }

	public boolean isSetScheduledTaskDTOs() {
        return scheduledTaskDTOs != null && ((InternalEList.Unsettable)scheduledTaskDTOs).isSet();
    }

	protected EList postOutermostTransactionTaskDTOs;

	public List getPostOutermostTransactionTaskDTOs() {
        if (postOutermostTransactionTaskDTOs == null) {
            // Feature ID 1 here matches case 1 in the reflective switches below.
            postOutermostTransactionTaskDTOs = new EObjectResolvingEList.Unsettable(PostOutermostTransactionTaskDTO.class, this, 1);
        }
        return postOutermostTransactionTaskDTOs;
    }

	public void unsetPostOutermostTransactionTaskDTOs() {
        if (postOutermostTransactionTaskDTOs != null) ((InternalEList.Unsettable)postOutermostTransactionTaskDTOs).unset();
    }

	public boolean isSetPostOutermostTransactionTaskDTOs() {
        return postOutermostTransactionTaskDTOs != null && ((InternalEList.Unsettable)postOutermostTransactionTaskDTOs).isSet();
    }

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getScheduledTaskDTOs();
            case 1:
                return getPostOutermostTransactionTaskDTOs();
        }
        return super.eGet(featureID, resolve, coreType);
    }

	/**
	 * Replaces the list's contents rather than the list object, so callers that hold the list
	 * returned by the getter still see the new elements; a value that is not a Collection throws
	 * ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getScheduledTaskDTOs().clear();
                getScheduledTaskDTOs().addAll((Collection)newValue);
                return;
            case 1:
                getPostOutermostTransactionTaskDTOs().clear();
                getPostOutermostTransactionTaskDTOs().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

	public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetScheduledTaskDTOs();
                return;
            case 1:
                unsetPostOutermostTransactionTaskDTOs();
                return;
        }
        super.eUnset(featureID);
    }

	/**
	 * Reports false for either list while it is still null, even after the getter has been called
	 * elsewhere and never modified.
	 */
	public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetScheduledTaskDTOs();
            case 1:
                return isSetPostOutermostTransactionTaskDTOs();
        }
        return super.eIsSet(featureID);
    }

} // TaskAdministrationDTOImpl
