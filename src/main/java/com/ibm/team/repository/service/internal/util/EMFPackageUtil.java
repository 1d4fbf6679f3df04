/*
 * Orders EMF packages by dependency. A package depends on another when it is nested somewhere
 * among that package's subpackages, or when one of its classes has a supertype or feature type in
 * that package, directly or through the packages those types live in. isDependent walks this graph
 * with a per-query visited set and never treats the Ecore package as dependent. The comparator and
 * asDependencySortedArray use it to order packages, and collectDependentsSorted first keeps only
 * the packages that depend on a given one, then sorts them.
 */
package com.ibm.team.repository.service.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;

public class EMFPackageUtil {

	public static final EMFPackageUtil INSTANCE = new EMFPackageUtil();

	public static class PackageComparator implements Comparator {

		private final boolean rootFirst;

		public PackageComparator(boolean rootFirst) {
			this.rootFirst = rootFirst;
		}

		public int compare(Object o1, Object o2) {
			if (o1 == o2) return 0;

			EPackage p1 = (EPackage) o1;
			EPackage p2 = (EPackage) o2;

			// If p1 depends on p2, rootFirst yields 1 so p1 sorts after the package it depends on;
			// otherwise it yields -1 and dependents come first.
			if (isDependent(p1, p2))
				return valueForDependent();
			if (isDependent(p2, p1))
				return -valueForDependent();
			// Packages with no dependency either way fall back to ordering by namespace URI
			// string.
			return p1.getNsURI().compareTo(p2.getNsURI());
		}

		private int valueForDependent() {
			if (rootFirst)
				return 1;
			return -1;
		}

	}

	public static boolean isDependent(EPackage child, EPackage parent) {
		// Each top-level query starts with a fresh visited set, so results of one call never leak
		// into another.
		return isDependent(child, parent, new HashSet(5));
	}

	private static boolean isDependent(EPackage child, EPackage parent, Set visitedPackages) {
		// The visited check stops cycles between mutually referencing packages; a package already
		// reached in this query answers false instead of being explored again.
		if (visitedPackages.contains(child) || child == EcorePackage.eINSTANCE)
			return false;

		visitedPackages.add(child);
		
		if (isSubpackageExtended(child, parent))
			return true;

		List classifiers = child.getEClassifiers();

		EClassifier classifier = null;
		for (int i = 0; i < classifiers.size(); i++) {
			classifier = (EClassifier) classifiers.get(i);
			if (classifier instanceof EClass
					&& isDependent((EClass) classifier, parent, visitedPackages))
				return true;
		}
		return false;
	}

	private static boolean isDependent(EClass classInChild, EPackage parent,
			Set visitedPackages) {
		// getEAllSuperTypes includes inherited supertypes, and any supertype in parent ends the
		// search at once; other supertype packages are collected for the recursive pass below.
		List supertypes = classInChild.getEAllSuperTypes();
		Set refPackages = new HashSet(5);

		EPackage refPackage = null;
		EClass supertype = null;

		for (int i = 0; i < supertypes.size(); i++) {
			supertype = (EClass) supertypes.get(i);
			// An unresolved proxy has no real package, so the dependency cannot be decided and an
			// IllegalStateException is thrown.
			if (supertype.eIsProxy())
				throw new IllegalStateException(
						"Supertype could not be resolved: "
								+ ((InternalEObject) supertype).eProxyURI());

			refPackage = supertype.getEPackage();
			if (refPackage == parent)
				return true;

			refPackages.add(refPackage);
		}

		List features = classInChild.getEAllStructuralFeatures();
		EStructuralFeature feature = null;
		EClassifier refType = null;

		for (int i = 0; i < features.size(); i++) {
			feature = (EStructuralFeature) features.get(i);
			refType = feature.getEType();
			// The error message names the feature as package#class#feature.
			if (refType == null) {
				throw new IllegalStateException("No type for feature: "
						+ classInChild.getEPackage().getName() + '#'
						+ classInChild.getName() + '#' + feature.getName());
			}
			if (refType.eIsProxy()) {
				throw new IllegalStateException(
						"Type not resolvable for feature: "
								+ classInChild.getEPackage().getName() + '#'
								+ classInChild.getName() + '#'
								+ feature.getName() + "[type = "
								+ ((InternalEObject) refType).eProxyURI() + ']');
			}
			refPackage = feature.getEType().getEPackage();
			if (refPackage == parent)
				return true;
			refPackages.add(refPackage);
		}

		// Only after all direct supertypes and feature types miss does the search recurse into the
		// packages they belong to, sharing the visited set.
		Iterator iter = refPackages.iterator();
		while(iter.hasNext()){
			refPackage = (EPackage) iter.next();
			if (isDependent(refPackage, parent, visitedPackages))
				return true;
		}
		
		return false;

	}	

	public static boolean isSubpackageExtended(EPackage child, EPackage parent){
		// A package does not count as its own subpackage.
		if (child == parent)
			return false;

		// Depth-first search through the subpackage tree of parent.
		List subs = parent.getESubpackages();
		if (subs.contains(child))
			return true;

		for (int i = 0; i < subs.size(); i++) {
			if (isSubpackageExtended(child, (EPackage) subs.get(i)))
				return true;
		}
		return false;
	}
	
	private EMFPackageUtil() {

	}

	/**
	 * Insertion sort: each package goes just before the first already placed package that depends
	 * on it, else at the end. Example: input [B, A] with B depending on A gives [B], then A is
	 * inserted at index 0, giving [A, B].
	 */
	public EPackage[] asDependencySortedArray(EPackage[] packages,
			boolean rootFirst) {
		List result = new LinkedList();
		EPackage source = null;
		EPackage target = null;

		boolean added = false;
		boolean comp = false;

		for (int i = 0; i < packages.length; i++) {
			source = packages[i];
			added = false;
			for (int j = 0; j < result.size(); j++) {
				target = (EPackage) result.get(j);
				comp = isDependent(target, source);
				if (comp) {
					result.add(j, source);
					added = true;
					break;
				}
			}
			if (!added)
				result.add(source);
		}
		// Without rootFirst the list is reversed, so [A, B] becomes [B, A], with dependents first.
		if (!rootFirst)
			Collections.reverse(result);

		return (EPackage[]) result.toArray(new EPackage[result.size()]);
	}

	public EPackage[] collectDependentsSorted(EPackage aPackage,
			EPackage[] allPackages, boolean rootFirst) {
		List dependents = new ArrayList();
		EPackage testPackage = null;
		for (int i = 0; i < allPackages.length; i++) {
			testPackage = allPackages[i];
			if (isDependent(testPackage, aPackage))
				dependents.add(testPackage);
		}
		return asDependencySortedArray((EPackage[]) dependents
				.toArray(new EPackage[dependents.size()]), rootFirst);
	}

}
