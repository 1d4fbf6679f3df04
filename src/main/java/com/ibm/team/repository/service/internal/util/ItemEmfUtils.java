package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Utilities for working with item EMF models
 * 
 */
public class ItemEmfUtils {

	public static final ItemEmfUtils INSTANCE = new ItemEmfUtils();

	/**
	 * Return true if the given class represents a Base class
	 * 
	 */
	public boolean isBaseClass(EClass type) {
		if (type == null)
			return false;

		// Abstract classes and the repository's generic base item types always count as base
		// classes.
		if (type.isAbstract()
				|| type == RepositoryPackage.eINSTANCE.getAuditable()
				|| type == RepositoryPackage.eINSTANCE.getAuditableHandle()
				|| type == RepositoryPackage.eINSTANCE.getUnmanagedItem()
				|| type == RepositoryPackage.eINSTANCE.getUnmanagedItemHandle()
				|| type == RepositoryPackage.eINSTANCE.getSimpleItem()
				|| type == RepositoryPackage.eINSTANCE.getSimpleItemHandle())
			return true;

		return hasSubclassesInSamePackage(type);
	}

	/**
	 * True when any class in the type's own package has type as a supertype, per
	 * ItemUtil.isSubclass.
	 */
	public boolean hasSubclassesInSamePackage(EClass type) {
		EPackage pkg = type.getEPackage();

		List classifiers = pkg.getEClassifiers();

		EClassifier classifier = null;
		for (int i = 0; i < classifiers.size(); i++) {
			classifier = (EClassifier) classifiers.get(i);
			if (classifier instanceof EClass
					&& ItemUtil.isSubclass(type, (EClass) classifier))
				return true;
		}
		return false;
	}

	/**
	 * Return true if none of the item's non-persistent features is set,
	 * checking referenced objects recursively.
	 * 
	 */
	public static boolean hasOnlyPersistentValues(Item item) {
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		boolean result = hasOnlyPersistentValues(eObject);
		return result;
	}

	/**
	 * Return true if none of the object's non-persistent features is set,
	 * checking referenced objects recursively.
	 * 
	 */
	public static boolean hasOnlyPersistentValues(EObject eObject) {
		EClass eClass = eObject.eClass();
		List<EStructuralFeature> persistentFeatures = ItemUtil
				.getPersistentStructuralFeatures(eClass);

		// Attributes
		List<EAttribute> allAttributes = eClass.getEAllAttributes();
		for (EAttribute attribute : allAttributes) {
			if (persistentFeatures.contains(attribute)) {
				continue;
			}

			// ItemHandle.immutable and Item.workingCopy are non-persistent yet tolerated even when
			// set.
			if (attribute == RepositoryPackage.eINSTANCE
					.getItemHandle_Immutable()) {
				// Treated specially by repository
				continue;
			}

			if (attribute == RepositoryPackage.eINSTANCE.getItem_WorkingCopy()) {
				// Treated specially by repository
				continue;
			}

			if (eObject.eIsSet(attribute)) {
				return false;
			}
		}

		// References
		List<EReference> allReferences = eObject.eClass().getEAllReferences();
		// Non-persistent references must be unset, while persistent ones are followed recursively
		// into their referents. No visited set is kept, so a reference cycle would recurse without
		// end.
		referenceLoop: for (EReference reference : allReferences) {
			if (!persistentFeatures.contains(reference)) {
				if (eObject.eIsSet(reference)) {
					return false;
				}
				continue;
			}

			if (reference.isMany()) {
				List<EObject> values = (List<EObject>) eObject.eGet(reference);
				for (EObject referent : values) {
					if (!hasOnlyPersistentValues(referent)) {
						return false;
					}
				}
				continue referenceLoop;
			}

			EObject referent = (EObject) eObject.eGet(reference);
			if (referent != null) {
				if (!hasOnlyPersistentValues(referent)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Copies the item, skipping transient and derived features.
	 */
	public static Item copyPersistent(Item item) {
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		PersistentCopier copier = new PersistentCopier();
		EObject result = copier.copy(eObject);
		// copyReferences must run after copy so cross-references resolve to the copies rather than
		// the originals.
		copier.copyReferences();
		return (Item) result;
	}

	/**
	 * Copies the object, skipping transient and derived features.
	 * 
	 * @param eObject
	 *            The object to be copied
	 * @return the copy of the object
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> T copyPersistent(T eObject) {
		PersistentCopier copier = new PersistentCopier();
		EObject result = copier.copy(eObject);
		copier.copyReferences();
		return (T) result;
	}

	/**
	 * Copies the object, skipping transient and derived features and the
	 * Helper internal id.
	 * 
	 * @param eObject
	 *            The object to be copied
	 * @return the copy of the object
	 */
	public static EObject copyPersistentExceptInternalId(EObject eObject) {
		PersistentCopier copier = new PersistentCopierExceptInternalId();
		EObject result = copier.copy(eObject);
		copier.copyReferences();
		return result;
	}

	/**
	 * Prepares an EObject for persistence by converting depth zero sharing and containment into depth 1 sharing
	 * @param root - the root EObject
	 * @param sharedRefContainmentList - the list into which the dissolved contained and shared references will be placed during the dissolve; may be null
	 */
	public void dissolveAndBundleReferences(EObject root, List sharedRefContainmentList) {
		//Honor depth 0 sharing (and containment) as depth 1 sharing
		Set sharedRefBag = new HashSet();
		Map visited = new HashMap();
		Set visitedValues = new HashSet();
		// A maxDepth of -1 means any handle reached at depth >= -1, which is every handle, is
		// replaced by a fresh handle copy.
		dissolve(root, sharedRefBag, visited, visitedValues, -1, -1);
		//Contained items served by input parameter
		if (sharedRefContainmentList != null) sharedRefContainmentList.addAll(sharedRefBag);
	}

	/**
	 * Prepares an EObject for persistence by converting depth zero sharing and containment into depth 1 sharing
	 * @param root - the root EObject
	 * @param sharedRefContainmentList - the list into which the dissolved contained and shared references will be placed during the dissolve; may be null
	 */
	public void dissolveAndBundleReferencesDepthZero(EObject root, List sharedRefContainmentList) {
		//Honor depth 0 sharing (and containment) as depth 1 sharing
		Set sharedRefBag = new HashSet();
		Map visited = new HashMap();
		Set visitedValues = new HashSet();
		// A maxDepth of 0 means handles at depth -1, the root's own level, are copied in full,
		// while handles reached through another handle become handle copies.
		dissolve(root, sharedRefBag, visited, visitedValues, -1, 0);
		//Contained items served by input parameter
		if (sharedRefContainmentList != null) sharedRefContainmentList.addAll(sharedRefBag);
	}
	
	private void dissolve(EObject eObject, Set sharedRefBag, Map visited, Set visitedValues, int depth, int maxDepth ) {
		List references = eObject.eClass().getEAllReferences();
		for (int i = 0; i < references.size(); i++) {
			dissolve(eObject, (EReference)references.get(i), sharedRefBag, visited, visitedValues, depth, maxDepth);
		}
	}
	
	private void dissolve(EObject eObject, EReference reference, Set sharedRefBag, Map visited, Set visitedValues, int depth, int maxDepth) {

		// State extensions, transient derived features, and references to Ecore metadata
		// (packages, classifiers, features) are never copied or rewritten.
		if (ItemUtil.isStateExtensionsFeature(reference)) return;
		
		if (reference.isTransient() && reference.isDerived() ) return;									
		
		EClass refType = ItemUtil.getTargetClassIfFacade(reference);
		if (refType == EcorePackage.eINSTANCE.getEPackage()
			|| EcorePackage.eINSTANCE.getEClassifier().isSuperTypeOf(refType)
			|| EcorePackage.eINSTANCE.getEStructuralFeature().isSuperTypeOf(refType)) {
			// safe
			return;
		}
		
		Object value = eObject.eGet(reference);
		
		if (value == null) {
			return;
		}
		// A value that is already a copy made by this pass is skipped, which stops it being copied
		// again and stops cycles.
		if (visitedValues.contains(value)) {
			return;
		}

		
		boolean isHandle = ItemUtil.isHandle(reference);
		boolean isContainment = reference.isContainment();
		
		EObject dissolved = null;
		
		//Sharing depth > 0 allowed
		if (reference.isMany()) {
			List children = (List)value;
			for (int i = 0; i < children.size(); i++) {
				int nextDepth, childmaxDepth = maxDepth;
				EObject child = (EObject)children.get(i);
				if (child == null) continue;
				// Depth grows only when crossing a handle reference; containment and plain
				// references keep the current depth.
				nextDepth = isHandle ? depth + 1 : depth;
				dissolved = dissolveReferencedObject(child, isHandle, isContainment, sharedRefBag, visited, visitedValues, nextDepth, childmaxDepth);
				//Containment or straight copy may return the same object
				if (dissolved != null && dissolved != child) children.set(i, dissolved);
			}
		} else {
			int nextDepth, childmaxDepth = maxDepth;
			nextDepth = isHandle ? depth + 1 : depth;

		
			dissolved = dissolveReferencedObject((EObject)value, isHandle, isContainment, sharedRefBag, visited, visitedValues, nextDepth, childmaxDepth);
			//Containment or straight copy may return the same object
			if (dissolved != null && dissolved != value) {
				eObject.eSet(reference, dissolved);
			}
		}
	}
	
	private EObject dissolveReferencedObject(EObject eObject, boolean isHandle, boolean isContainment,
			Set sharedRefBag, Map visited, Set visitedValues, int depth, int maxDepth) {
		EObject visitedCopy = (EObject)visited.get(eObject);
		EObject result = visitedCopy; //Attach existing copy for default
		boolean traverse = false;
		//Containment may be visited from different ones, but trumps handle or reference
		if (isContainment) {
			if (visitedCopy == null) {
				result = eObject;
				traverse = true;
			}
		} else
		
		if (visitedCopy == null && isHandle && depth >= maxDepth) {
			
			//Make a handle copy
			result = (EObject) ItemUtil.newItemHandle((ItemHandle)eObject, true);
			//Bring into persistently bundled pile;
			sharedRefBag.add(result);
			
		} else 	if (visitedCopy == null || !isHandle) {
					//Make a copy
					result =  EcoreUtil.copy(eObject);
					traverse = true; //Clone is a straight copy, traverse

					//Bring into persistently bundled pile;
					sharedRefBag.add(result);
				}

		
		
		// Only newly produced results are recorded, so later visits of the same object reuse them.
		if (result != visitedCopy) { //Not already copied
			visited.put(eObject, result);
			visitedValues.add(result);
		}
		if (traverse) dissolve(result, sharedRefBag, visited, visitedValues, depth, maxDepth);
		return result;

	}
	

	/**
	 * @param element
	 * @param source
	 * @param detail
	 * @param defaultValue
	 * @return the detail value from the EAnnotation with the source
	 */
	public static String getAnnotationDetail(EModelElement element,  String source, String detail, String defaultValue){
		
		EAnnotation annotation = element.getEAnnotation(source);
		if(annotation == null) return defaultValue;    	
		String value = (String)annotation.getDetails().get(detail);
		if ( value == null)
			return defaultValue;
		return value;
	}
	
	/*
	 * Warning : this is a very specialized method. Call with care
	 */
	public static void setIdOfAllHelpers(Item itemToBeSaved, boolean force) {
		EObject object = (EObject) itemToBeSaved.getAdapter(EObject.class);
		Iterator iter = object.eAllContents();
		EObject child = null;
		while (iter.hasNext()) {
			child = (EObject)iter.next();	
			if (child instanceof Helper) {
				Helper helper = (Helper)child;
				if (force) {
					//Replace all internal ids with newly generated ones
					helper.setInternalId(UUID.generate());
				} else if (helper.getInternalId() == null) {
					helper.setInternalId(UUID.generate());						
				}
			}
		}
	}

	public static void clearHelperIds(EObject object) {
		// Delegate to ItemUtil's implementation.
		ItemUtil.clearHelperIds(object);
	}

	/**
	 * Copier that skips transient and derived features.
	 */
	private static class PersistentCopier extends EcoreUtil.Copier {

		private static final long serialVersionUID = 1L;

		public PersistentCopier() {

		}

		protected void copyAttribute(EAttribute eAttribute, EObject eObject,
				EObject copyEObject) {

			if (eAttribute.isTransient() || eAttribute.isDerived())
				return;

			super.copyAttribute(eAttribute, eObject, copyEObject);
		}

		protected void copyContainment(EReference eReference, EObject eObject,
				EObject copyEObject) {

			if (eReference.isTransient() || eReference.isDerived())
				return;

			super.copyContainment(eReference, eObject, copyEObject);
		}

		protected void copyReference(EReference eReference, EObject eObject,
				EObject copyEObject) {

			if (eReference.isTransient() || eReference.isDerived())
				return;

			super.copyReference(eReference, eObject, copyEObject);
		}

	}

	/**
	 * Variant of PersistentCopier that does not copy the Helper internal id
	 */
	private static class PersistentCopierExceptInternalId extends
			PersistentCopier {

		private static final long serialVersionUID = 1L;

		private static final EAttribute INTERNAL_ID = RepositoryPackage.eINSTANCE
				.getHelper_InternalId();

		public PersistentCopierExceptInternalId() {

		}

		protected void copyAttribute(EAttribute eAttribute, EObject eObject,
				EObject copyEObject) {

			// Do not copy the Helper.internalId
			if (eAttribute == INTERNAL_ID)
				return;

			super.copyAttribute(eAttribute, eObject, copyEObject);
		}
	}

	private ItemEmfUtils() {
		// Use INSTANCE
	}

}
