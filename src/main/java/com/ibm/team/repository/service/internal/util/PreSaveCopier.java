/*
 * Builds an item's immutable saved state from its working copy and its previous saved state, using
 * an EMF Copier subclass. copy() checks its arguments, then PreSaveCopierImpl copies each feature
 * of the working copy's class that getPreSaveCopyTarget maps to a target, taking values unset on
 * the working copy from the predecessor. Along the way it adds contained content objects to the
 * caller's collection. The target map, seeded by the constructor, drops the state id, modified and
 * modifiedBy, and redirects the working-copy predecessor features to the saved predecessor
 * features. The result then gets a new state id, time and contributor, is made immutable and
 * protected, and must be complete.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class PreSaveCopier {
	/**
	 * One instance per copy call. fromFeature and toFeature hold the source and target pair for
	 * the superclass call in progress, are read by getTarget, and are restored afterwards so
	 * nested copies of contained objects see the right pair.
	 */
	private class PreSaveCopierImpl extends EcoreUtil.Copier {
		private static final long serialVersionUID = 1L;
	
		/**
		 * The predecessor state as an EObject; null for a new item.
		 */
		private final EObject ePred;
	
		private final EObject eRootObject;
	
		private EStructuralFeature fromFeature;
		private EStructuralFeature toFeature;
	
		/**
		 * Caller-owned collection that receives the content objects found in containment features.
		 */
		private final Collection<IContent> foundContent;
	
		public PreSaveCopierImpl(final IItem predecessorState, final IItem workingCopy,
				Collection<IContent> foundContent) {
			ePred = (EObject) predecessorState;
			eRootObject = (EObject) workingCopy;
			this.foundContent = foundContent;
		}
	
		/**
		 * The root is copied feature by feature so each feature can come from a different object.
		 * For each feature the source is chosen in this order: the working copy if it is set
		 * there; otherwise the predecessor if it is set there; otherwise null for the three
		 * predecessor targets; otherwise an error if the target is required; otherwise the working
		 * copy. Non-containment references are only handled later, by copyReferences.
		 */
		public Item copy() throws TeamRepositoryException {
			EObject copyEObject = createCopy(eRootObject);
			// Registering the root in the map lets copyReferences and get turn references to the
			// working copy into references to the new copy.
			put(eRootObject, copyEObject);
	
			EClass eClass = eRootObject.eClass();
			int size = eClass.getFeatureCount();
			for (int i = 0; i < size; ++i) {
				EStructuralFeature eFromFeature = eClass.getEStructuralFeature(i);
				EStructuralFeature eToFeature = getPreSaveCopyTarget(eClass, eFromFeature);
				if (eToFeature == null) {
					continue;
				}
	
				EObject from;
				if (eRootObject.eIsSet(eFromFeature)) {
					from = eRootObject;
				} else {
					if (ePred != null && ePred.eIsSet(eFromFeature)) {
						from = ePred;
					} else {
						// A predecessor target is explicitly cleared when neither object sets its
						// source feature, for example a new item with no working-copy predecessor.
						if (eToFeature == RepositoryPackage.eINSTANCE.getAuditable_Predecessor()) {
							copyEObject.eSet(eToFeature, null);
							continue;
						} else if (eToFeature == RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor()) {
							copyEObject.eSet(eToFeature, null);
							continue;
						} else if (eToFeature == RepositoryPackage.eINSTANCE.getSimpleItem_Predecessor()) {
							copyEObject.eSet(eToFeature, null);
							continue;
						}
						if (eToFeature.isRequired()) {
							String msg = NLS.bind("All persistent features must be set; feature \"{0}\" is not;\n {1}",
									eFromFeature.getName(), new Object[] { eRootObject.toString() });
							TeamRepositoryException ex = new TeamRepositoryException(msg);
							ex.setData(eRootObject);
							throw ex;
						}
						// An optional feature that is unset on both objects is copied from the
						// working copy, carrying over its unset state.
						from = eRootObject;
					}
				}
	
				if (eFromFeature instanceof EAttribute) {
					copyAttribute((EAttribute) eFromFeature, from, copyEObject);
				} else {
					EReference eReference = (EReference) eFromFeature;
					if (eReference.isContainment()) {
						copyContainment(eReference, from, copyEObject);
					}
				}
			}
	
			copyProxyURI(eRootObject, copyEObject);
	
			// Runs copyReference for every copied object; references are resolved through get.
			super.copyReferences();
			Item copy = (Item) copyEObject;
			return copy;
	
		}
	
		/**
		 * An internal id is taken from the source, or generated when missing, so every copy has
		 * one. Other attributes go through the superclass with the feature pair set.
		 */
		@Override
		protected void copyAttribute(final EAttribute eAttribute, final EObject eObject, final EObject copyEObject) {
	
			EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eAttribute);
			if (target == null) {
				return;
			}
	
			if (eAttribute == RepositoryPackage.eINSTANCE.getHelper_InternalId()) {
				Object internalId = eObject.eGet(eAttribute);
				if (internalId == null) {
					// No internal id yet, so a fresh one is assigned
					internalId = UUID.generate();
				}
				copyEObject.eSet(eAttribute, internalId);
			} else {
				EStructuralFeature oldFrom = fromFeature;
				EStructuralFeature oldTo = toFeature;
				fromFeature = eAttribute;
				toFeature = target;
				super.copyAttribute(eAttribute, eObject, copyEObject);
				fromFeature = oldFrom;
				toFeature = oldTo;
			}
	
			validateFeatureIsSet(eObject, copyEObject, eAttribute, target);
		}
	
		/**
		 * Logs a warning when a required target is still unset on the copy, is persistent on both
		 * sides and has no default value.
		 */
		private void validateFeatureIsSet(EObject fromObject, final EObject to, final EStructuralFeature featureFrom,
				final EStructuralFeature featureTo) {
			if (!featureTo.isRequired()) {
				return;
			}
			if (to.eIsSet(featureTo)) {
				return;
			}
			if (!ItemUtil.isPersistent(fromObject.eClass(), featureFrom)) {
				return;
			}
			if (!ItemUtil.isPersistent(to.eClass(), featureTo)) {
				return;
			}
			Object defaultValue = featureTo.getDefaultValue();
			if (defaultValue != null) {
				return;
			}
			// Only logged as a warning, the copy goes on
			final String mesg = NLS.bind("Feature \"{0}.{1}\" should be set", to.eClass().getName(),
					new Object[] { featureTo.getName() });
			IllegalStateException ex = new IllegalStateException(mesg);
			PreSaveCopier.logger.warn(mesg, ex);
		}
	
		/**
		 * Called with any feature other than the current source, it throws IllegalStateException,
		 * which the outer copy turns into a TeamRepositoryException.
		 */
		protected EStructuralFeature getTarget(final EStructuralFeature structuralFeature) {
			if (structuralFeature != fromFeature) {
				throw new IllegalStateException(
						new StringBuilder("Expected feature '").append(fromFeature.getName()).append("', not '")
								.append(structuralFeature.getName()).append('\'').toString());
			}
			return toFeature;
		}
	
		@Override
		protected void copyContainment(final EReference eReference, final EObject eObject, final EObject copyEObject) {
			EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eReference);
			if (target == null) {
				return;
			}
	
			// Content found through a facade reference is recorded before copying, so the caller
			// learns which content the new state holds.
			EClass refType = ItemUtil.getTargetClassIfFacade(eReference);
			if (refType == RepositoryPackage.eINSTANCE.getContent()) {
				rememberContent(eObject, eReference);
			}
	
			EStructuralFeature oldFrom = fromFeature;
			EStructuralFeature oldTo = toFeature;
			fromFeature = eReference;
			toFeature = target;
			super.copyContainment(eReference, eObject, copyEObject);
			fromFeature = oldFrom;
			toFeature = oldTo;
	
			validateFeatureIsSet(eObject, copyEObject, eReference, target);
		}
	
		/**
		 * An unset feature adds nothing; a many-valued list is added whole, and a null single
		 * value is skipped.
		 */
		private void rememberContent(final EObject eObject, final EReference eReference) {
			if (!eObject.eIsSet(eReference)) {
				return;
			}
			if (eReference.isMany()) {
				@SuppressWarnings("unchecked")
				List<IContent> contentRefs = (List<IContent>) eObject.eGet(eReference);
				foundContent.addAll(contentRefs);
			} else {
				IContent contentRef = (IContent) eObject.eGet(eReference);
				if (contentRef != null) {
					foundContent.add(contentRef);
				}
			}
		}
	
		@Override
		protected void copyReference(final EReference eReference, final EObject eObject, final EObject copyEObject) {
			EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eReference);
			if (target == null) {
				return;
			}
			EObject from;
			// Only the root falls back to the predecessor for an unset reference; contained
			// objects always copy from themselves. The check afterwards looks at the original
			// object, not the fallback.
			if (eObject != eRootObject) {
				from = eObject;
			} else if (eObject.eIsSet(eReference)) {
				from = eObject;
			} else if (ePred == null) {
				from = eObject;
			} else {
				from = ePred;
			}
			EStructuralFeature oldFrom = fromFeature;
			EStructuralFeature oldTo = toFeature;
			fromFeature = eReference;
			toFeature = target;
			super.copyReference(eReference, from, copyEObject);
			fromFeature = oldFrom;
			toFeature = oldTo;
			
			validateFeatureIsSet(eObject, copyEObject, eReference, target);
		}
	
		/**
		 * Items map to their copy or else to their handle, handles map to a
		 * fresh handle of the same item; other keys use the superclass lookup.
		 */
		@Override
		public EObject get(final Object key) {
			// A null key maps to null, so a null reference stays null in the copy.
			if (key == null) {
				return null;
			}
			if (key instanceof Item) {
				Item referencedItem = (Item) key;
				// Lookup by the item object itself, as the copy map is keyed by objects.
				IItemHandle result = (IItemHandle) super.get(referencedItem);
				if (result != null) {
					return (EObject) result;
				}
				result = referencedItem.getItemHandle();
				return (EObject) result;
			} else if (key instanceof ItemHandle) {
				ItemHandle handle = (ItemHandle) key;
				IItemType type = handle.getItemType();
				IItemHandle result = type.createItemHandle(handle.getItemId(), null);
				return (EObject) result;
			}
	
			Object result = super.get(key);
			if (result != null) {
				return (EObject) result;
			}
			return null;
		}
	
	}

	private static final Log logger = LogFactory.getLog(PreSaveCopier.class);

	/**
	 * With no predecessor, the working copy must be unmanaged or new. With a predecessor, it must
	 * be a saved state of the same item. A null working copy, content collection, time or
	 * contributor raises InternalRepositoryException.
	 */
	public Item copy(final IItem predecessorState,
			IItem workingCopy,
			Collection<IContent> foundContent, Timestamp modified,
			IContributorHandle modifiedBy)
			throws TeamRepositoryException {

		if (workingCopy == null) {
			throw new InternalRepositoryException("null workingCopy!");
		}
		if (foundContent == null) {
			throw new InternalRepositoryException("null foundContent!");
		}
		if (modified == null) {
			throw new InternalRepositoryException("null modified!");
		}
		if (modifiedBy == null) {
			throw new InternalRepositoryException("null modifiedBy!");
		}

		// Only a handle to the contributor is stored
		modifiedBy = (IContributorHandle) modifiedBy.getItemType().createItemHandle(
				modifiedBy.getItemId(), null);

		if (predecessorState == null) {
			if (workingCopy.isUnmanaged()
					|| ((ManagedItem) workingCopy).isNewItem()) {
				// That's ok
			} else {
				throw new InternalRepositoryException("Expected a new item");
			}
		} else {
			if (predecessorState.isWorkingCopy()) {
				throw new InternalRepositoryException("Expected a saved predecessor");
			} else if (!predecessorState.sameItemId(workingCopy)) {
				throw new InternalRepositoryException("Expected same itemId");
			}
		}

		if (!workingCopy.isComplete()) {
			// Incomplete working copies are tolerated
			long xDebug = System.currentTimeMillis();
		}
		PreSaveCopier.PreSaveCopierImpl copier;
		try {
			copier = new PreSaveCopier.PreSaveCopierImpl(predecessorState,
					workingCopy, foundContent);
			// State id, modified and modifiedBy are mapped to no target, so they are set here
			// after the copy.
			Item copy = copier.copy();
			copy.setStateId(UUID.generate());
			copy.setModified(modified);
			copy.setModifiedBy(modifiedBy);
			copy.setWorkingCopy(false);
			copy.setImmutable(true);
			copy.protect();
			// Checked after protect; on failure the exception carries the copy.
			if (!copy.isComplete()) {
				TeamRepositoryException ex = new TeamRepositoryException(
						NLS.bind("Copy should be complete: {0}", copy,
								new Object[] {}));
				ex.setData(copy);
				throw ex;
			}
			return copy;
		} catch (IllegalStateException ex) {
			TeamRepositoryException ex2 = new TeamRepositoryException(ex);
			ex2.setData(workingCopy);
			throw ex2;
		}
	}

	/**
	 * Identity map from source to target feature. A stored null marks a feature that is not
	 * copied, and containsKey tells it apart from one not yet looked up.
	 */
	private final Map<EStructuralFeature, EStructuralFeature> preSaveCopyTargets = new IdentityHashMap<>();

	/**
	 * Returns the target feature, for example Auditable_Predecessor for
	 * Auditable_WorkingCopyPredecessor. State-extension features are decided for each class and
	 * never cached. Other features are cached by feature alone, so the persistence answer from the
	 * first class looked up is reused for any later class.
	 */
	protected EStructuralFeature getPreSaveCopyTarget(EClass eClass, EStructuralFeature feature) {
		// A cached null value marks a feature that is not copied
		EStructuralFeature targetFeature = preSaveCopyTargets.get(feature);
		if (targetFeature == null) {
			if (preSaveCopyTargets.containsKey(feature)) {
				return null;
			}
	
			if (ItemUtil.isStateExtensionsFeature(feature)) {
				if (ItemUtil.allowsStateExtensions(eClass)) {
					return feature;
				}
				return null;
			}
	
			if (!ItemUtil.isPersistent(eClass, feature)) {
				targetFeature = null;
			} else {
				targetFeature = feature;
			}
			preSaveCopyTargets.put(feature, targetFeature);
		}
	
		return targetFeature;
	}

	/**
	 * Seeds the map with the features that are stamped fresh and with the working-copy-to-saved
	 * predecessor redirects. The saved predecessor features themselves are excluded, so the old
	 * predecessor is never carried forward.
	 */
	public PreSaveCopier() {
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItemHandle_StateId(), null);
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItem_Modified(), null);
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItem_ModifiedBy(), null);
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_WorkingCopyPredecessor(),
				RepositoryPackage.eINSTANCE.getAuditable_Predecessor());
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_WorkingCopyMergePredecessor(),
				RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor());
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_Predecessor(), null);
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor(), null);
		preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getSimpleItem_Predecessor(), null);
	}

}
