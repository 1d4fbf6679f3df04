package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.querypath.DynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The type of the items of one item class of a model. The access policy and the named identifier
 * come from the <code>teamClass</code> annotation of the class or of its nearest supertype that has
 * one.
 */
public class ItemType extends Type implements IItemType {

    /** The annotation source of the per-class settings. */
    public static final String TEAM_CLASS = "teamClass"; //$NON-NLS-1$

    /** The annotation key of the read access policy. */
    public static final String READ_ACCESS_POLICY = "readAccessPolicy"; //$NON-NLS-1$

    /** The annotation key of the property that names an item (for example a user id). */
    public static final String ID_PROPERTY = "idProperty"; //$NON-NLS-1$

    /** The annotation key that allows state extensions (string extensions) when <code>true</code>. */
    public static final String ALLOWS_STATE_EXTENSIONS = "allowsStateExtensions"; //$NON-NLS-1$

    /** Readable by everyone. */
    public static final String PUBLIC = "PUBLIC"; //$NON-NLS-1$

    /** Readable as the context of the item allows; the default. */
    public static final String PROTECTED = "PROTECTED"; //$NON-NLS-1$

    /** Readable only through the component that owns the items. */
    public static final String APPLICATION_MANAGED = "APPLICATION_MANAGED"; //$NON-NLS-1$

    /** Used only inside the repository. */
    public static final String INTERNAL = "INTERNAL"; //$NON-NLS-1$

    /** The item types by item or handle class. */
    private static final Map<EClass, ItemType> BY_CLASS = new ConcurrentHashMap<EClass, ItemType>();

    /** The query model, made on first use. */
    private volatile IDynamicItemQueryModel queryModel;

    /**
     * Creates the type of an item class; register it with {@link IItemType.IRegistry#addItemType}.
     *
     * @param itemClass the item class
     */
    public ItemType(EClass itemClass) {
        super(itemClass);
    }

    /**
     * Returns the item type of an item class or handle class, registering it if its package did
     * not.
     *
     * @param eClass an item class or the handle class of one
     * @return the item type, or <code>null</code> if the class is neither
     */
    public static ItemType forEClass(EClass eClass) {
        // Both item classes and handle classes are cached, each mapping to the same type. A class
        // that is neither is not cached and is looked up again on every call.
        ItemType result = BY_CLASS.get(eClass);
        if (result == null) {
            EClass itemClass = eClass;
            if (!RepositoryPackage.eINSTANCE.getItem().isSuperTypeOf(eClass)) {
                String name = eClass.getName();
                // A handle class maps by name to its item class in the same package, for example
                // ContributorHandle to Contributor. It needs both the suffix and the ItemHandle
                // supertype.
                EClassifier classifier = name.endsWith(HANDLE) && RepositoryPackage.eINSTANCE.getItemHandle().isSuperTypeOf(eClass)
                        ? eClass.getEPackage().getEClassifier(name.substring(0, name.length() - HANDLE.length())) : null;
                if (!(classifier instanceof EClass)) {
                    return null;
                }
                itemClass = (EClass) classifier;
            }
            // A type its package already registered is reused, and the registry's return value is
            // kept over the new instance, so there is one type per class.
            IItemType type = IRegistry.INSTANCE.getItemType(itemClass.getName(), itemClass.getEPackage().getNsURI());
            if (type == null) {
                type = IRegistry.INSTANCE.addItemType(new ItemType(itemClass));
            }
            // Any type registered for an item class must be an ItemType, or this cast fails.
            result = (ItemType) type;
            BY_CLASS.put(eClass, result);
        }
        return result;
    }

    /** The suffix of the names of handle classes. */
    private static final String HANDLE = "Handle"; //$NON-NLS-1$

    /**
     * Creates a new item, with a new item id, as a working copy.
     */
    public IItem createItem() {
        IItem item = (IItem) EcoreUtil.create(getEClass());
        ((Item) item).initNew();
        return item;
    }

    public IItemHandle createItemHandle(UUID itemId, UUID stateId) {
        // The handle class must be named after the item type plus "Handle" and sit in the same
        // package.
        EClassifier handleClass = getEClass().getEPackage().getEClassifier(getName() + HANDLE);
        if (!(handleClass instanceof EClass)) {
            throw new IllegalStateException("No handle class for item type " + this); //$NON-NLS-1$
        }
        ItemHandle handle = (ItemHandle) EcoreUtil.create((EClass) handleClass);
        handle.setItemId(itemId);
        // A null state id gives a handle to the current state.
        handle.setStateId(stateId);
        return handle;
    }

    /**
     * @return whether the item class is abstract (no items have exactly this type)
     */
    public boolean isAbstract() {
        return getEClass().isAbstract();
    }

    public boolean isAuditable() {
        return RepositoryPackage.eINSTANCE.getAuditable().isSuperTypeOf(getEClass());
    }

    public boolean isSimple() {
        return RepositoryPackage.eINSTANCE.getSimpleItem().isSuperTypeOf(getEClass());
    }

    public boolean isUnmanaged() {
        return RepositoryPackage.eINSTANCE.getUnmanagedItem().isSuperTypeOf(getEClass());
    }

    public boolean isApplicationManaged() {
        return APPLICATION_MANAGED.equals(readAccessPolicy());
    }

    public boolean isInternal() {
        return INTERNAL.equals(readAccessPolicy());
    }

    public boolean isPublic() {
        return PUBLIC.equals(readAccessPolicy());
    }

    public boolean isProtected() {
        return PROTECTED.equals(readAccessPolicy());
    }

    public boolean allowsStateExtensions() {
        // A missing value, or any value other than "true" ignoring case, means false.
        return Boolean.parseBoolean(teamClassDetail(ALLOWS_STATE_EXTENSIONS));
    }

    /**
     * @return the read access policy: {@link #PUBLIC}, {@link #PROTECTED} (the default),
     *         {@link #APPLICATION_MANAGED} or {@link #INTERNAL}
     */
    public String readAccessPolicy() {
        String policy = teamClassDetail(READ_ACCESS_POLICY);
        // A missing policy means PROTECTED. Any other annotated value is returned as it stands, so
        // every is-policy check is false for it.
        return policy == null ? PROTECTED : policy;
    }

    /**
     * @return the name of the property that names an item, or <code>null</code> if there is none
     */
    public String idPropertyName() {
        return teamClassDetail(ID_PROPERTY);
    }

    private String teamClassDetail(String key) {
        String value = detail(getEClass(), key);
        // The class's own annotation wins. Otherwise supertypes are searched from the end of the
        // list, where EMF puts the nearest ones, and the search stops at the first that has the
        // key.
        for (int i = getEClass().getEAllSuperTypes().size() - 1; value == null && i >= 0; i--) {
            value = detail(getEClass().getEAllSuperTypes().get(i), key);
        }
        return value;
    }

    private static String detail(EClass eClass, String key) {
        EAnnotation annotation = eClass.getEAnnotation(TEAM_CLASS);
        return annotation == null ? null : annotation.getDetails().get(key);
    }

    public IDynamicItemQueryModel getQueryModel() {
        // Built lazily without locking. The volatile field publishes a built model to other
        // threads, but concurrent first calls may each build one.
        if (queryModel == null) {
            queryModel = new DynamicQueryModel(getEClass());
        }
        return queryModel;
    }
}
