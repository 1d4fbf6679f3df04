package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.TimestampMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.UUIDMarshaller;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Arbitrary Properties</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.blackboard.impl.ArbitraryPropertiesImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ArbitraryPropertiesImpl extends EObjectImpl implements ArbitraryProperties {
    /** NLS key */
    private static final String NLS_BOOLEAN_VALUE_MUST_NOT_BE_NULL = "ArbitraryPropertiesImpl.BooleanValueMustNotBeNull"; //$NON-NLS-1$
    /** NLS key */
    private static final String NLS_DOUBLE_VALUE_MUST_NOT_BE_NULL = "ArbitraryPropertiesImpl.DoubleValueMustNotBeNull"; //$NON-NLS-1$
    /** NLS key */
    private static final String NLS_LONG_VALUE_MUST_NOT_BE_NULL = "ArbitraryPropertiesImpl.LongValueMustNotBeNull"; //$NON-NLS-1$
    /** NLS key */
    private static final String NLS_INTEGER_VALUE_MUST_NOT_BE_NULL = "ArbitraryPropertiesImpl.IntegerValueMustNotBeNull"; //$NON-NLS-1$
    /** NLS key */
    private static final String NLS_PROPERTY_NOT_PRESENT_IN_DYNAMIC_ITEM = "ArbitraryPropertiesImpl.PropertyNotPresentInDynamicItem"; //$NON-NLS-1$
    /** NLS key */
    private static final String NLS_PROPERTY_NAME_MUST_NOT_BE_NULL = "ArbitraryPropertiesImpl.PropertyNameMustNotBeNull"; //$NON-NLS-1$

    /** Marshaller for eobjects */
    private static EObjectMarshaller eObjectMarshaller;
    /** Marshaller for timestamps */
    private static TimestampMarshaller timestampMarshaller;
    /** Marshaller for uuids */
    private static UUIDMarshaller uuidMarshaller;

    static {
        initializeMarshallers();
    }

     /**
     * Initialize marshallers
     */
    private static void initializeMarshallers() {
        timestampMarshaller = (TimestampMarshaller) MarshalFactory.eINSTANCE.getMarshaller(Timestamp.class);
        uuidMarshaller = (UUIDMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.UUID_LITERAL);
        eObjectMarshaller = (EObjectMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
    }

    /**
     * The cached value of the '{@link #getProperties() <em>Properties</em>}' map. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @see #getProperties()
     * @generated
     * @ordered
     */
    protected EMap properties;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected ArbitraryPropertiesImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return BlackboardPackage.Literals.ARBITRARY_PROPERTIES;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public EMap getProperties() {
        if (properties == null) {
            properties = new EcoreEMap(BlackboardPackage.Literals.ELEMENT_PROPERTY,
                    ElementPropertyImpl.class, this, BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES);
        }
        return properties;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
                if (coreType)
                    return getProperties();
                else
                    return getProperties().map();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
                ((EStructuralFeature.Setting) getProperties()).set(newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
                getProperties().clear();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
                return properties != null && !properties.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Retrieve a property by name. If a property with this name is not found then
     * a PropertyNotFoundException is thrown.
     * @param propertyName The name of the property to retrieve
     * @return Property value, which may be null
     */
    protected String getProperty(String propertyName) {

        if ((propertyName == null) || (propertyName.length() == 0)) {
            throw new IllegalStateException(Messages.getServerString(NLS_PROPERTY_NAME_MUST_NOT_BE_NULL));
        }

        // If the property is not present then a property not found should be thrown
        EMap properties = getProperties();
        if (!properties.containsKey(propertyName)) {
            String message = NLS.bind(Messages.getServerString(NLS_PROPERTY_NOT_PRESENT_IN_DYNAMIC_ITEM),
                    propertyName);
            throw new PropertyNotFoundException(message);
        }

        return (String) getProperties().get(propertyName);

    }

    public String getString(String propertyName) {
        return getProperty(propertyName);
    }

    public int getInt(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            throw new RuntimeException(Messages.getServerString(NLS_INTEGER_VALUE_MUST_NOT_BE_NULL));
        }
        return Integer.valueOf(propertyValue);
    }

    public long getLong(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            throw new RuntimeException(Messages.getServerString(NLS_LONG_VALUE_MUST_NOT_BE_NULL));
        }
        return Long.valueOf(propertyValue);
    }

    public double getDouble(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            throw new RuntimeException(Messages.getServerString(NLS_DOUBLE_VALUE_MUST_NOT_BE_NULL));
        }
        return Double.valueOf(propertyValue);
    }

    public boolean getBoolean(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            throw new RuntimeException(Messages.getServerString(NLS_BOOLEAN_VALUE_MUST_NOT_BE_NULL));
        }
        return Boolean.valueOf(propertyValue);
    }

    public Timestamp getTimestamp(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            return null;
        }
        return (Timestamp) timestampMarshaller.demarshalObjectFromString(propertyValue);
    }

    public UUID getUUID(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            return null;
        }
        return (UUID) uuidMarshaller.demarshalObjectFromString(propertyValue);
    }

    public void setString(String propertyName, String propertyValue) {
        getProperties().put(propertyName, propertyValue);
    }

    public void setBoolean(String propertyName, boolean propertyValue) {
        setString(propertyName, String.valueOf(propertyValue));
    }

    public void setInt(String propertyName, int intValue) {
        setString(propertyName, String.valueOf(intValue));
    }

    public void setLong(String propertyName, long longValue) {
        setString(propertyName, String.valueOf(longValue));
    }

    public void setDouble(String propertyName, double doubleValue) {
        setString(propertyName, String.valueOf(doubleValue));
    }

    public void setUUID(String propertyName, UUID uuidValue) {
        if (uuidValue == null) {
            setString(propertyName, null);
            return;
        }
        setString(propertyName, uuidMarshaller.marshalObjectToString(uuidValue));
    }

    public void setTimestamp(String propertyName, Timestamp timestampValue) {
        if (timestampValue == null) {
            setString(propertyName, null);
            return;
        }
        setString(propertyName, timestampMarshaller.marshalObjectToString(timestampValue));
    }

    public IItemHandle getReferencedItem(String propertyName) {
        Object object = getReferencedObject(propertyName);
        return (IItemHandle) object;
    }

    public IDynamicItemHandle getDynamicReferencedItem(String propertyName) {
        Object object = getReferencedObject(propertyName);
        return (IDynamicItemHandle) object;
    }

    public IHelper getReferencedHelper(String propertyName) {
        Object object = getReferencedObject(propertyName);
        return (IHelper) object;
    }

    public IDynamicElement getDynamicReferencedHelper(String propertyName) {
        Object object = getReferencedObject(propertyName);
        return (IDynamicElement) object;
    }

    /**
     * Get a referenced object from the property.
     * @param propertyName The name of the property.
     * @return An object from the collection
     */
    protected Object getReferencedObject(String propertyName) {
        // Deserialize the object
        ReferenceCollection referenceCollection = getReferenceCollection(propertyName);

        // No reference collection stored in the property
        if (referenceCollection == null) {
            return null;
        }

        return referenceCollection.getItems().get(0);

    }

    /**
     * Get a reference collection from the property.
     * @param propertyName The name of the property.
     * @return The deserialized reference collection.
     */
    protected ReferenceCollection getReferenceCollection(String propertyName) {
        // Deserialize the object
        EObject eObject = deserializeObject(propertyName);
        if (eObject == null) {
            return null;
        }

        // Verify that the element is in fact a reference collection
        if (!eObject.eClass().equals(BlackboardPackage.eINSTANCE.getReferenceCollection())) {
            throw new PropertyNotFoundException(Messages.getServerString("ArbitraryPropertiesImpl.PropertyValueMustBeAList")); //$NON-NLS-1$
        }
        return (ReferenceCollection) eObject;
    }

    /**
     * Deserialize the property into an eobject
     * @param propertyName The name of the property
     * @return The eobject contained in the property
     */
    private EObject deserializeObject(String propertyName) {
        // Get the property
        String propertyValue = getProperty(propertyName);
        if (propertyValue == null) {
            return null;
        }

        // Deserialize the object
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(propertyValue.getBytes(EObjectMarshaller.UTF8_ENCODING));
        }
        catch (UnsupportedEncodingException e) {
            byteArrayInputStream = new ByteArrayInputStream(propertyValue.getBytes());
        }
        try {
            return (EObject) eObjectMarshaller.demarshalInputStreamToObject(byteArrayInputStream);
        }
        catch (MarshallingException e) {
            throw new RuntimeException(e);
        }
    }

    public List<IItemHandle> getReferencedItems(String propertyName) {
        List<?> objects = getReferencedObjects(propertyName);
        if (objects == null) {
            return null;
        }
        List<IItemHandle> itemHandles = new ArrayList<IItemHandle>(objects.size());
        for (Object object : objects) {
            itemHandles.add((IItemHandle) object);
        }
        return itemHandles;
    }

    public List<IDynamicItemHandle> getDynamicReferencedItems(String propertyName) {
        List<?> objects = getReferencedObjects(propertyName);
        if (objects == null) {
            return null;
        }
        List<IDynamicItemHandle> dynamicItemHandles = new ArrayList<IDynamicItemHandle>(objects.size());
        for (Object object : objects) {
            dynamicItemHandles.add((IDynamicItemHandle) object);
        }
        return dynamicItemHandles;
    }

    public List<IHelper> getReferencedHelpers(String propertyName) {
        List<?> objects = getReferencedObjects(propertyName);
        if (objects == null) {
            return null;
        }
        List<IHelper> helpers = new ArrayList<IHelper>(objects.size());
        for (Object object : objects) {
            helpers.add((IHelper) object);
        }
        return helpers;
    }

    public List<IDynamicElement> getDynamicReferencedHelpers(String propertyName) {
        List<?> objects = getReferencedObjects(propertyName);
        if (objects == null) {
            return null;
        }
        List<IDynamicElement> dynamicElements = new ArrayList<IDynamicElement>(objects.size());
        for (Object object : objects) {
            dynamicElements.add((IDynamicElement) object);
        }
        return dynamicElements;
    }

    /**
     * Get a list of referenced objects
     * @param propertyName The property name
     * @return The list of the objects managed by the collection
     */
    private List<?> getReferencedObjects(String propertyName) {
        String propertyValue = getProperty(propertyName);
        if (propertyValue != null && propertyValue.length() == 0) {
            // Create an empty list
            return new ArrayList<Object>(0);
        }

        // Get the reference collection
        ReferenceCollection collection = getReferenceCollection(propertyName);
        if (collection == null) {
            return null;
        }

        // Convert the internal list into the right list
        List objects = new ArrayList(collection.getItems().size());
        for (Object object : collection.getItems()) {
            objects.add(object);
        }
        return objects;
    }

    public void setReferencedItem(String propertyName, IItemHandle itemHandle) {
        setReferencedObject(propertyName, (EObject) itemHandle);
    }

    public void setDynamicReferencedItem(String propertyName, IDynamicItemHandle dynamicItemHandle) {
        setReferencedObject(propertyName, (EObject) dynamicItemHandle);
    }

    public void setReferencedHelper(String propertyName, IHelper helper) {
        setReferencedObject(propertyName, (EObject) helper);
    }

    public void setDynamicReferencedHelper(String propertyName, IDynamicElement dynamicHelper) {
        setReferencedObject(propertyName, (EObject) dynamicHelper);
    }

    public void setReferencedItems(String propertyName, List<IItemHandle> itemHandles) {
        setReferencedObjects(propertyName, itemHandles);
    }

    public void setReferencedHelpers(String propertyName, List<IHelper> helpers) {
        setReferencedObjects(propertyName, helpers);
    }

    public void setDynamicReferencedItems(String propertyName, List<IDynamicItemHandle> itemHandles) {
        setReferencedObjects(propertyName, itemHandles);
    }

    public void setDynamicReferencedHelpers(String propertyName, List<IDynamicElement> dynamicHelpers) {
        setReferencedObjects(propertyName, dynamicHelpers);
    }

    /**
     * Set the value of an object property.
     * @param propertyName The name of the property to set.
     * @param eObject The object to store within the property. Setting an object to null stores a
     *            null value for the property.
     */
    private void setReferencedObject(String propertyName, EObject eObject) {
        if (eObject == null) {
            setString(propertyName, null);
            return;
        }

        // Wrap the object in a collection
        ReferenceCollection refCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
        refCollection.getItems().add(eObject);
        setReferencedCollectionValue(propertyName, refCollection);
    }

    /**
     * Set the value of a reference property.
     * @param propertyName The name of the property to set.
     * @param objects The objects to store within the property. Setting the list to null stores a
     *            null value for the property.
     */
    private void setReferencedObjects(String propertyName, List<?> objects) {
        if (objects == null) {
            setString(propertyName, null);
            return;
        }

        // Add the objects to the collection
        ReferenceCollection refCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
        for (Object object : objects) {
            refCollection.getItems().add(object);
        }

        setReferencedCollectionValue(propertyName, refCollection);
    }

    /**
     * Set a reference collection value for a property.
     * @param propertyName The name of the property to set
     * @param refCollection The reference collection that should be set to the property
     */
    private void setReferencedCollectionValue(String propertyName, ReferenceCollection refCollection) {
        // Marshall the object. It will be stored into the arbitrary property as a string
        try {
            String value = eObjectMarshaller.marshalObjectToString(refCollection);
            setString(propertyName, value);
        }
        catch (MarshallingException e) {
            // Marshalling failures are ignored; the property is left unchanged
        }
    }

} //ArbitraryPropertiesImpl
