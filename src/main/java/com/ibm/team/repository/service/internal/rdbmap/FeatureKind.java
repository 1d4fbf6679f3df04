package com.ibm.team.repository.service.internal.rdbmap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Feature Kind</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getFeatureKind()
 * @model
 * @generated
 */
public enum FeatureKind implements Enumerator {
	/**
	 * The '<em><b>ATTRIBUTE</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ATTRIBUTE_LITERAL
	 * @model literal="ATTRIBUTE"
	 * @generated
	 * @ordered
	 */
	ATTRIBUTE_LITERAL(0, "ATTRIBUTE", "ATTRIBUTE"),
	/**
	 * The '<em><b>ITEM</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ITEM_LITERAL
	 * @model literal="ITEM"
	 * @generated
	 * @ordered
	 */
	ITEM_LITERAL(1, "ITEM", "ITEM"),
	/**
	 * The '<em><b>ITEM BUILTIN</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ITEM_BUILTIN_LITERAL
	 * @model literal="ITEM_BUILTIN"
	 * @generated
	 * @ordered
	 */
	ITEM_BUILTIN_LITERAL(2, "ITEM_BUILTIN", "ITEM_BUILTIN"),
	/**
	 * The '<em><b>ITEM HIERARCHY</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ITEM_HIERARCHY_LITERAL
	 * @model literal="ITEM_HIERARCHY"
	 * @generated
	 * @ordered
	 */
	ITEM_HIERARCHY_LITERAL(3, "ITEM_HIERARCHY", "ITEM_HIERARCHY"),
	/**
	 * The '<em><b>HELPER</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #HELPER_LITERAL
	 * @model literal="HELPER"
	 * @generated
	 * @ordered
	 */
	HELPER_LITERAL(4, "HELPER", "HELPER"),
	/**
	 * The '<em><b>HELPER HIERARCHY</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #HELPER_HIERARCHY_LITERAL
	 * @model literal="HELPER_HIERARCHY"
	 * @generated
	 * @ordered
	 */
	HELPER_HIERARCHY_LITERAL(5, "HELPER_HIERARCHY", "HELPER_HIERARCHY");

	/**
	 * The '<em><b>ATTRIBUTE</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ATTRIBUTE_LITERAL
	 * @model literal="ATTRIBUTE"
	 * @generated
	 * @ordered
	 */
	public static final int ATTRIBUTE = 0;

	/**
	 * The '<em><b>ITEM</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ITEM_LITERAL
	 * @model literal="ITEM"
	 * @generated
	 * @ordered
	 */
	public static final int ITEM = 1;

	/**
	 * The '<em><b>ITEM BUILTIN</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ITEM_BUILTIN_LITERAL
	 * @model literal="ITEM_BUILTIN"
	 * @generated
	 * @ordered
	 */
	public static final int ITEM_BUILTIN = 2;

	/**
	 * The '<em><b>ITEM HIERARCHY</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ITEM_HIERARCHY_LITERAL
	 * @model literal="ITEM_HIERARCHY"
	 * @generated
	 * @ordered
	 */
	public static final int ITEM_HIERARCHY = 3;

	/**
	 * The '<em><b>HELPER</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #HELPER_LITERAL
	 * @model literal="HELPER"
	 * @generated
	 * @ordered
	 */
	public static final int HELPER = 4;

	/**
	 * The '<em><b>HELPER HIERARCHY</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #HELPER_HIERARCHY_LITERAL
	 * @model literal="HELPER_HIERARCHY"
	 * @generated
	 * @ordered
	 */
	public static final int HELPER_HIERARCHY = 5;

	/**
	 * An array of all the '<em><b>Feature Kind</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final FeatureKind[] VALUES_ARRAY = new FeatureKind[] {ATTRIBUTE_LITERAL,
			ITEM_LITERAL, ITEM_BUILTIN_LITERAL, ITEM_HIERARCHY_LITERAL, HELPER_LITERAL,
			HELPER_HIERARCHY_LITERAL,};

	/**
	 * A public read-only list of all the '<em><b>Feature Kind</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static final List<FeatureKind> VALUES = Collections.unmodifiableList(Arrays
			.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Feature Kind</b></em>' literal with the specified literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param literal the literal.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static FeatureKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			FeatureKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Feature Kind</b></em>' literal with the specified name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param name the name.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static FeatureKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			FeatureKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Feature Kind</b></em>' literal with the specified integer value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static FeatureKind get(int value) {
		switch (value) {
		case ATTRIBUTE:
			return ATTRIBUTE_LITERAL;
		case ITEM:
			return ITEM_LITERAL;
		case ITEM_BUILTIN:
			return ITEM_BUILTIN_LITERAL;
		case ITEM_HIERARCHY:
			return ITEM_HIERARCHY_LITERAL;
		case HELPER:
			return HELPER_LITERAL;
		case HELPER_HIERARCHY:
			return HELPER_HIERARCHY_LITERAL;
		}
		return null;
	}

	/**
	 * The value of the '<em><b>indexOf()</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private final int value;

	/**
	 * The name of the '<em><b>indexOf()</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private final String name;

	/**
	 * The literal value of the '<em><b>indexOf()</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private final String literal;

	/**
	 * Only this class can construct instances.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private FeatureKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		return literal;
	}

	/**
	 * Returns the integer value of the enumerator.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the name of the enumerator.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the literal value of the enumerator.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getLiteral() {
		return literal;
	}

} // FeatureKind
