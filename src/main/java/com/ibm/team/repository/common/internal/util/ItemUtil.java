package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Helpers for item types and the EMF classes of items, handles and helpers.
 * <p>
 * Conventions of the model read here: an item class {@code X} has the handle class
 * {@code XHandle} in the same package; a class annotated {@value #FACADE} with the detail
 * {@value #FACADE_TARGET} ({@code name} or {@code nsURI#name}) stands for that target class in
 * references; a string attribute annotated {@value #TEAM_ATTRIBUTE} with the detail
 * {@value #STRING_SIZE} ({@code SMALL}, {@code MEDIUM} or {@code LARGE}, {@code SMALL} when
 * absent) and optionally {@value #MAX_BYTES} has that storage size. Item type strings have the
 * form {@code nsURI#name}, type names the form {@code nsURI.name}.
 * </p>
 */
public final class ItemUtil {

    /**
     * The storage sizes of string attributes.
     */
    public enum StringSize {
        /** Short strings, stored in a variable-length column of {@value ItemUtil#SMALL_BYTES} bytes. */
        SMALL,
        /** Medium strings, stored in a variable-length column of {@value ItemUtil#MEDIUM_BYTES} bytes. */
        MEDIUM,
        /** Long strings, stored as large objects; not queryable. */
        LARGE
    }

    /** The annotation source of facade classes. */
    public static final String FACADE = "facade"; //$NON-NLS-1$

    /** The detail of {@link #FACADE} that names the target class. */
    public static final String FACADE_TARGET = "target"; //$NON-NLS-1$

    /** The annotation source of attribute storage details. */
    public static final String TEAM_ATTRIBUTE = "teamAttribute"; //$NON-NLS-1$

    /** The detail of {@link #TEAM_ATTRIBUTE} that gives the {@link StringSize}. */
    public static final String STRING_SIZE = "stringSize"; //$NON-NLS-1$

    /** The detail of {@link #TEAM_ATTRIBUTE} that gives the maximum size in bytes. */
    public static final String MAX_BYTES = "maxBytes"; //$NON-NLS-1$

    static final int SMALL_BYTES = 250;

    static final int MEDIUM_BYTES = 32000;

    private static final String HANDLE = "Handle"; //$NON-NLS-1$

    private static final String STATE_EXTENSIONS = "stringExtensions"; //$NON-NLS-1$

    /**
     * Orders item handles by item id.
     */
    public static final Comparator<IItemHandle> itemIdComparator = new Comparator<IItemHandle>() {
        public int compare(IItemHandle first, IItemHandle second) {
            // Compares item ids only, so two handles of the same item with different state ids or
            // classes compare equal. A null handle or item id throws NullPointerException.
            return first.getItemId().compareTo(second.getItemId());
        }
    };

    private ItemUtil() {
    }

    // ---- item types and their classes

    /**
     * Returns the EMF class of a type.
     *
     * @param type an item or virtual type
     * @return the class
     */
    public static EClass getTypeEClass(Type type) {
        return (EClass) type.getAdapter(EClass.class);
    }

    /**
     * Returns the item type of an item or handle class.
     *
     * @param eClass an item or handle class
     * @return the item type, or {@code null} when the class is neither
     */
    public static ItemType itemTypeFor(EClass eClass) {
        return ItemType.forEClass(eClass);
    }

    /**
     * Returns the item type named {@code name} of the package {@code nsURI}.
     *
     * @param name the item type name
     * @param nsURI the namespace URI of the package
     * @return the item type, or {@code null} when none is known
     */
    public static ItemType itemTypeFor(String name, String nsURI) {
        EClass eClass = getEClass(name, nsURI);
        return eClass == null ? null : ItemType.forEClass(eClass);
    }

    /**
     * Returns the registered class {@code name} of the package {@code nsURI}.
     *
     * @param name the class name
     * @param nsURI the namespace URI of the package
     * @return the class, or {@code null}
     */
    public static EClass getEClass(String name, String nsURI) {
        // A null nsURI gives null without asking the registry, and so does an unknown package or a
        // classifier that is a data type.
        EPackage ePackage = nsURI == null ? null : EPackage.Registry.INSTANCE.getEPackage(nsURI);
        EClassifier classifier = ePackage == null ? null : ePackage.getEClassifier(name);
        return classifier instanceof EClass ? (EClass) classifier : null;
    }

    /**
     * Returns the handle class of an item type.
     *
     * @param itemType the item type
     * @return the class {@code <name>Handle} of the type's package
     */
    public static EClass getHandleEClass(ItemType itemType) {
        EClass itemClass = getTypeEClass(itemType);
        // Relies on the naming convention. Item class "Foo" gives "FooHandle" of the same package,
        // null when the package has no such classifier, and ClassCastException when that
        // classifier is not a class.
        return (EClass) itemClass.getEPackage().getEClassifier(itemClass.getName() + HANDLE);
    }

    /**
     * Returns the item class of a handle class; other classes are returned as they are.
     *
     * @param eClass a class
     * @return the item class
     */
    public static EClass getItemEClass(EClass eClass) {
        // Items pass isHandle as false, so items and unrelated classes come back unchanged.
        if (!isHandle(eClass)) {
            return eClass;
        }
        ItemType itemType = ItemType.forEClass(eClass);
        // A handle class with no known item type is returned as it is rather than null.
        return itemType == null ? eClass : getTypeEClass(itemType);
    }

    /**
     * Returns whether a class is a handle class, that is an item handle but not an item.
     *
     * @param eClass a class
     * @return {@code true} for handle classes
     */
    public static boolean isHandle(EClass eClass) {
        RepositoryPackage repository = RepositoryPackage.eINSTANCE;
        // Item is itself a subtype of ItemHandle, so both tests are needed to exclude items.
        // isSuperTypeOf also holds for the class itself, so ItemHandle itself counts as a handle
        // class.
        return repository.getItemHandle().isSuperTypeOf(eClass) && !repository.getItem().isSuperTypeOf(eClass);
    }

    /**
     * Returns whether a reference refers to item handles.
     *
     * @param reference a reference
     * @return {@code true} when its target class is a handle class
     */
    public static boolean isHandle(EReference reference) {
        return isHandle(getTargetClassIfFacade(reference));
    }

    /**
     * Returns whether {@code subclass} is a subclass of {@code superclass}, not counting the
     * class itself.
     *
     * @param superclass the supposed superclass
     * @param subclass the supposed subclass
     * @return {@code true} when {@code superclass} is among the supertypes of {@code subclass}
     */
    public static boolean isSubclass(EClass superclass, EClass subclass) {
        // getEAllSuperTypes does not contain the class itself, so isSubclass(c, c) is false,
        // unlike isSuperTypeOf. A null argument gives false.
        return superclass != null && subclass != null && subclass.getEAllSuperTypes().contains(superclass);
    }

    /**
     * Returns whether an item or handle is of an item type or one of its subtypes.
     *
     * @param itemType the item type
     * @param handle the item or handle
     * @return {@code true} when the handle's type is the type or a subtype
     */
    public static boolean isInstanceOf(IItemType itemType, IItemHandle handle) {
        EClass typeClass = (EClass) itemType.getAdapter(EClass.class);
        EClass handleClass = (EClass) handle.getItemType().getAdapter(EClass.class);
        // Unlike isSubclass, isSuperTypeOf holds for equal classes, so a handle of exactly the
        // given type matches.
        return typeClass != null && handleClass != null && typeClass.isSuperTypeOf(handleClass);
    }

    /**
     * Returns the class a facade class stands for; other classes are returned as they are.
     *
     * @param eClass a class
     * @return the target class
     */
    public static EClass getTargetClassIfFacade(EClass eClass) {
        EAnnotation annotation = eClass.getEAnnotation(FACADE);
        String target = annotation == null ? null : annotation.getDetails().get(FACADE_TARGET);
        if (target == null) {
            return eClass;
        }
        // A target without '#' is looked up in the facade's own package. "Foo" in the package of
        // nsURI "a" means a#Foo, and "b#Foo" splits at the first '#' into nsURI "b" and name
        // "Foo".
        int hash = target.indexOf('#');
        EClass result = hash < 0 ? getEClass(target, eClass.getEPackage().getNsURI())
                : getEClass(target.substring(hash + 1), target.substring(0, hash));
        // An unresolvable target falls back to the facade class itself rather than null.
        return result == null ? eClass : result;
    }

    /**
     * Returns the target class of a reference, the facade resolved.
     *
     * @param reference a reference
     * @return the target class
     */
    public static EClass getTargetClassIfFacade(EReference reference) {
        return getTargetClassIfFacade(reference.getEReferenceType());
    }

    /**
     * Returns the class the objects of a reference are kept as: the target class with the facade
     * resolved and, for handle references, the item class.
     *
     * @param reference a reference
     * @return the class
     */
    public static EClass resolveReferenceTypeCompletely(EReference reference) {
        EClass eClass = reference.getEReferenceType();
        // A proxy from a package not loaded yet is resolved against the reference first, because
        // the facade and handle tests below need the real class's annotations and supertypes.
        if (eClass.eIsProxy()) {
            eClass = (EClass) EcoreUtil.resolve(eClass, reference);
        }
        return getItemEClass(getTargetClassIfFacade(eClass));
    }

    // ---- type names

    /**
     * Returns the item type string of a class: {@code nsURI#name} of its item class.
     *
     * @param eClass an item or handle class
     * @return the item type string
     */
    public static String itemType2String(EClass eClass) {
        EClass itemClass = getItemEClass(eClass);
        // Uses the item class, so a handle class gives the same string as its item class. Package
        // "a" and class "Foo" give "a#Foo".
        return itemClass.getEPackage().getNsURI() + '#' + itemClass.getName();
    }

    /**
     * Returns the item type string of a type: {@code nsURI#name}.
     *
     * @param type the type
     * @return the item type string
     */
    public static String itemType2String(IType type) {
        return type.getNamespaceURI() + '#' + type.getName();
    }

    /**
     * Returns the item type of an item type string made by {@link #itemType2String(IType)}.
     *
     * @param typeString the item type string
     * @return the item type, or {@code null} when none is known
     */
    public static ItemType string2ItemType(String typeString) {
        // Splits at the last '#', so only the part after it is the name. A string without '#'
        // gives null rather than an exception.
        int hash = typeString.lastIndexOf('#');
        if (hash < 0) {
            return null;
        }
        EClass eClass = getEClass(typeString.substring(hash + 1), typeString.substring(0, hash));
        return eClass == null ? null : ItemType.forEClass(eClass);
    }

    /**
     * Returns the readable name of a type: {@code nsURI.name}.
     *
     * @param type the type
     * @return the name
     */
    public static String typeToName(IType type) {
        return type.getNamespaceURI() + '.' + type.getName();
    }

    /**
     * Returns the item type of a name made by {@link #typeToName(IType)}; an item type string
     * is accepted too.
     *
     * @param name the type name
     * @return the item type, or {@code null} when none is known
     */
    public static IItemType nameToItemType(String name) {
        // Any '#' marks the item type string form, which takes precedence over the dotted form.
        if (name.indexOf('#') >= 0) {
            return string2ItemType(name);
        }
        // Splits at the last dot, so "a.b.Foo" means nsURI "a.b" and name "Foo". A name without a
        // dot gives null.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : IItemType.IRegistry.INSTANCE.getItemType(name.substring(dot + 1), name.substring(0, dot));
    }

    // ---- features

    /**
     * Returns whether a feature of a class is stored: it must not be transient or derived, and
     * the state extensions are stored only for classes that allow them.
     *
     * @param eClass the class of the object
     * @param feature the feature
     * @return {@code true} when the feature is stored
     */
    public static boolean isPersistent(EClass eClass, EStructuralFeature feature) {
        if (feature.isTransient() || feature.isDerived()) {
            return false;
        }
        // Every other feature that is neither transient nor derived is always stored. The state
        // extensions are stored only for item types that allow them.
        return !isStateExtensionsFeature(feature) || allowsStateExtensions(eClass);
    }

    /**
     * Returns whether a feature holds the state extensions of items.
     *
     * @param feature the feature
     * @return {@code true} for the state extensions feature
     */
    public static boolean isStateExtensionsFeature(EStructuralFeature feature) {
        // Matched by containing class as well, so a same-named feature declared elsewhere is an
        // ordinary feature.
        return STATE_EXTENSIONS.equals(feature.getName()) && feature.getEContainingClass() == RepositoryPackage.eINSTANCE.getItem();
    }

    /**
     * Returns whether items of a class may carry state extensions.
     *
     * @param eClass an item or handle class
     * @return {@code true} when the item type allows state extensions
     */
    public static boolean allowsStateExtensions(EClass eClass) {
        ItemType itemType = ItemType.forEClass(eClass);
        // forEClass gives null for classes that are neither items nor handles, and such classes
        // never allow state extensions.
        return itemType != null && itemType.allowsStateExtensions();
    }

    /**
     * Adds the state extensions to the properties to fetch, when the item type allows them.
     *
     * @param itemType the item type
     * @param properties the properties to fetch, or {@code null} for all
     * @return the properties to fetch
     */
    public static String[] expandPropertiesForStateExtensions(IItemType itemType, String[] properties) {
        // Null means all properties, so it is returned as it is. A list already holding the state
        // extensions is not extended twice.
        if (properties == null || itemType == null || !itemType.allowsStateExtensions() || Arrays.asList(properties).contains(STATE_EXTENSIONS)) {
            return properties;
        }
        // Copies, so the caller's array is left unchanged. {"name"} becomes {"name",
        // "stringExtensions"}.
        String[] result = Arrays.copyOf(properties, properties.length + 1);
        result[properties.length] = STATE_EXTENSIONS;
        return result;
    }

    /**
     * Returns the stored features of an item type.
     *
     * @param itemType the item type
     * @return the features, in the order of the class
     */
    public static List<EStructuralFeature> getPersistentStructuralFeatures(ItemType itemType) {
        return getPersistentStructuralFeatures(getTypeEClass(itemType));
    }

    /**
     * Returns the stored features of a class.
     *
     * @param eClass the class
     * @return the features, in the order of the class
     */
    public static List<EStructuralFeature> getPersistentStructuralFeatures(EClass eClass) {
        List<EStructuralFeature> result = new ArrayList<EStructuralFeature>();
        // getEAllStructuralFeatures includes inherited features, so the supertypes' stored
        // features are part of the result.
        for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
            if (isPersistent(eClass, feature)) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * Returns the names of the properties that can be fetched of an item type: its stored
     * features.
     *
     * @param itemType the item type
     * @return the property names
     */
    public static List<String> getValidFetchPropertyNames(ItemType itemType) {
        List<String> result = new ArrayList<String>();
        for (EStructuralFeature feature : getPersistentStructuralFeatures(itemType)) {
            result.add(feature.getName());
        }
        return result;
    }

    /**
     * Returns the names of the properties that every partial fetch of an item type includes:
     * the item id, the state id and the context id.
     *
     * @param itemType the item type
     * @return the property names
     */
    public static List<String> getMinimalPropertyNames(ItemType itemType) {
        RepositoryPackage repository = RepositoryPackage.eINSTANCE;
        // Returns a new list on each call, so callers may change it.
        List<String> result = new ArrayList<String>(3);
        result.add(repository.getItemHandle_ItemId().getName());
        result.add(repository.getItemHandle_StateId().getName());
        result.add(repository.getItem_ContextId().getName());
        return result;
    }

    /**
     * Returns the storage size of a string attribute.
     *
     * @param attribute the attribute
     * @return the size; {@link StringSize#SMALL} when not given
     */
    public static StringSize getStringSize(EAttribute attribute) {
        String size = teamAttributeDetail(attribute, STRING_SIZE);
        // valueOf is case-sensitive and throws IllegalArgumentException for any value other than
        // SMALL, MEDIUM or LARGE.
        return size == null ? StringSize.SMALL : StringSize.valueOf(size);
    }

    /**
     * Returns the largest size in bytes of the values of an attribute.
     *
     * @param attribute the attribute
     * @return the size, or 0 when it is not limited
     */
    public static long getMaxSizeInBytes(EAttribute attribute) {
        String maxBytes = teamAttributeDetail(attribute, MAX_BYTES);
        if (maxBytes != null) {
            // An explicit maxBytes overrides the size class. A value that is not a number throws
            // NumberFormatException.
            return Long.parseLong(maxBytes);
        }
        switch (getStringSize(attribute)) {
        case MEDIUM:
            return MEDIUM_BYTES;
        case LARGE:
            // 0 stands for no limit, as LARGE strings are stored as large objects.
            return 0;
        default:
            // Covers SMALL and attributes without a stringSize detail: 250 bytes.
            return SMALL_BYTES;
        }
    }

    private static String teamAttributeDetail(EAttribute attribute, String key) {
        EAnnotation annotation = attribute.getEAnnotation(TEAM_ATTRIBUTE);
        return annotation == null ? null : annotation.getDetails().get(key);
    }

    // ---- items and handles

    /**
     * Creates a handle of an item type.
     *
     * @param itemType the item type
     * @param itemId the item id
     * @param stateId the state id, may be {@code null}
     * @return the handle
     */
    public static ItemHandle createItemHandle(ItemType itemType, UUID itemId, UUID stateId) {
        return (ItemHandle) itemType.createItemHandle(itemId, stateId);
    }

    /**
     * Creates a new handle of the item or handle {@code handle}.
     *
     * @param handle an item or handle
     * @param withStateId whether the new handle gets the state id too
     * @return the new handle
     */
    public static ItemHandle newItemHandle(ItemHandle handle, boolean withStateId) {
        ItemType itemType = (ItemType) handle.getItemType();
        // Without the state id the new handle carries null as its state id.
        return createItemHandle(itemType, handle.getItemId(), withStateId ? handle.getStateId() : null);
    }

    /**
     * Creates a map whose keys are item handles compared by item id.
     *
     * @param <V> the type of the values
     * @return the map
     */
    public static <V> Map<IItemHandle, V> createItemIdKeyMap() {
        // Keys with the same item id are one entry whatever their state id, so a lookup with any
        // handle of the item finds it.
        return new TreeMap<IItemHandle, V>(itemIdComparator);
    }

    /**
     * Clears the internal ids of the helpers in an object and in its contents.
     *
     * @param object the object
     */
    public static void clearHelperIds(EObject object) {
        // Handled separately because eAllContents covers only the contained objects, not the
        // object itself.
        if (object instanceof Helper) {
            ((Helper) object).setInternalId(null);
        }
        // Walks the whole containment tree. Objects that are only referenced are not touched.
        for (Iterator<EObject> contents = object.eAllContents(); contents.hasNext();) {
            EObject content = contents.next();
            if (content instanceof Helper) {
                ((Helper) content).setInternalId(null);
            }
        }
    }
}
