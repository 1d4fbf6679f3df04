package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.blackboard.IWrappedElement;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.blackboard.DynamicElement;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;
import com.ibm.team.repository.migration.internal.blackboard.impl.UnknownPropertiesImpl;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xml.type.AnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;

/**
 * Utility class for the migration framework.
 *
 */
public class MigrationUtil {

    private static final String ERROR_PARSING_UNKNOWN_PROPERTIES = "MigrationUtil.ErrorParsingUnknownProperties"; //$NON-NLS-1$

    private static final String CREATE_NEW_UNKNOWN_PROPERTIES = "MigrationUtil.CannotCreateNewUnknownProperties"; //$NON-NLS-1$

    private static final String CANNOT_SAVE_UNKNOWN_PROPERTIES = "MigrationUtil.CannotSaveUnknownProperties"; //$NON-NLS-1$

    private static final String CANNOT_ENCODE_ITEM_TYPE = "MigrationUtil.CannotEncodeItemType"; //$NON-NLS-1$

    private static final String CANNOT_DECODE_ITEM_TYPE = "MigrationUtil.CannotDecodeItemType"; //$NON-NLS-1$

    /**
     * The separator used between the elements of a zip file path
     */
    public static final String ARCHIVE_FILE_SEPARATOR = "/"; //$NON-NLS-1$

    /**
     * This class is immutable, and so a singleton instance can be used.
     */
    public static MigrationUtil INSTANCE = new MigrationUtil();

    private static final String ITEM_ID = RepositoryPackage.eINSTANCE.getItemHandle_ItemId().getName();

    private static final String STATE_ID = RepositoryPackage.eINSTANCE.getItemHandle_StateId().getName();

    private static final String INTERNAL_ID = RepositoryPackage.eINSTANCE.getHelper_InternalId().getName();

    /**
     * Checks whether local optimization is turned on, and turns it on if it is not.
     *
     * @return a flag indicating whether the optimization was on prior to this call
     */
    public boolean checkAndSetLocalOptimized() {
        // The previous state is returned so that the caller can restore it afterwards with
        // setLocalOptimized(previous).
        boolean optimized = isLocalOptimized();
        if (!optimized) {
            setLocalOptimized(true);
        }
        return optimized;
    }

    /**
     * Whether the Repository Service is in local optimization mode.
     *
     * @return true if local optimization is turned on, false otherwise
     */
    private boolean isLocalOptimized() {
        boolean optimized = RepositoryServiceProperties.INSTANCE
                .getBooleanProperty("com.ibm.team.repository.service.internal.local.optimized.on"); //$NON-NLS-1$
        return optimized;
    }

    /**
     * Turn on or off local optimization
     *
     * @param optimized whether local optimization should be on
     */
    public void setLocalOptimized(boolean optimized) {
        String value = String.valueOf(optimized);
        RepositoryServiceProperties.INSTANCE.setProperty(
                "com.ibm.team.repository.service.internal.local.optimized.on", value); //$NON-NLS-1$
    }

    /**
     * Creates a {@link DynamicItemHandle} that corresponds to the zip entry name in the migration archive file. The
     * expected format of an entry string is
     *
     * namespace/item_type/item_id.extension
     *
     * namespace/item_type/item_id/state_id.extension
     *
     * where the namespace is URL encoded.
     *
     * The return value will be null if the inputString does not have the expected format.
     *
     * @param entryName the name of the zip entry, containing the namespace, the item type and the item information.
     * @param zipEntrySeparator the separator character used between elements of a file path in the zip entry.
     */
    public DynamicItemHandle parseEntryString(String entryName, String zipEntrySeparator) {
        // Returns null when there is no separator at all, so an entry that sits at the archive
        // root yields no handle rather than an exception.
        int index = entryName.indexOf(zipEntrySeparator);
        if (index == -1) {
            return null;
        }

        String nsPrefixOrURI = entryName.substring(0, index);

        try {
            nsPrefixOrURI = URLDecoder.decode(nsPrefixOrURI, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(Messages.getServerString(CANNOT_DECODE_ITEM_TYPE), e);
        }

        // The namespace is the only URL-encoded segment; the item type and ids are used as they
        // appear in the entry name.
        String itemTypeAndItem = entryName.substring(index + 1);

        int itemTypeIndex = itemTypeAndItem.indexOf(zipEntrySeparator);

		// An entry with a namespace but no item type segment, such as "ns/file.ext", is not an
		// item entry and yields null.
		if (itemTypeIndex == -1) {
			return null;
		}
		String itemType = itemTypeAndItem.substring(0, itemTypeIndex);

		String itemInfo = itemTypeAndItem.substring(itemTypeIndex + 1);

		index = itemInfo.indexOf(zipEntrySeparator);

		String itemId = null;
		String stateId = null;

		// With a third separator the form is ns/type/itemId/stateId.ext, otherwise it is
		// ns/type/itemId.ext. For example, "ns/Foo/abc/def.xml" gives itemId "abc" and stateId
		// "def", while "ns/Foo/abc.xml" gives itemId "abc" and a null stateId.
		if (index != -1) {
        	itemId = itemInfo.substring(0, index);
            stateId = itemInfo.substring(index + 1);
        	// A stateId segment without a "." has no extension, so the entry is not an item entry
        	// and yields null.
        	index =  stateId.indexOf("."); //$NON-NLS-1$
        	if (index == -1) {
        		return null;
        	}
        	stateId = stateId.substring(0, index);
        } else {
        	// The same rule applies to the item id: an entry ending in an item segment with no
        	// extension yields null.
        	index = itemInfo.indexOf("."); //$NON-NLS-1$
        	if (index == -1) {
        		return null;
        	}
        	itemId = itemInfo.substring(0, index);
        }
        DynamicItemHandle handle = BlackboardFactory.eINSTANCE.createDynamicItemHandle(nsPrefixOrURI, itemType, itemId, stateId);

        return handle;
    }

    /**
     * Returns the String path for the input item type, for use in creating a file path in an archive. A separator
     * character is used to separate the namespace URI from the item type id.
     *
     * This is equivalent to <tt>getItemTypePath(itemType, MigrationUtil.ARCHIVE_FILE_SEPARATOR);</tt>
     */
    public String getItemTypePath(IItemType itemType) {
        return getItemTypePath(itemType, ARCHIVE_FILE_SEPARATOR);
	}

	/**
     * Returns the String path for the input item type, for use in creating a file path. A separator character is used to
     * separate the namespace URI from the item type id.
     *
     * @param itemType the itemType that will be used to create the path
     * @param separator the character used to separate the namespace URI from the item type id.
     */
    public String getItemTypePath(IItemType itemType, String separator) {
    	try {
            StringBuffer itemTypePath = new StringBuffer();
            // The namespace URI is URL-encoded so that any separator characters inside it cannot
            // split the path. parseEntryString decodes it again, which makes the two methods a
            // matched pair.
            itemTypePath.append(URLEncoder.encode(itemType.getNamespaceURI(), "UTF-8")); //$NON-NLS-1$
            itemTypePath.append(separator);
			// The type name is appended without encoding, so parseEntryString can only split it
			// back out correctly if it contains no separator.
			itemTypePath.append(itemType.getName());

            return itemTypePath.toString();
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(Messages.getServerString(CANNOT_ENCODE_ITEM_TYPE), e);
        }
    }

    /**
     * Returns model version for the given namespace uri.
     * @param nsURI the namespace uri of the intended component.
     * @return string representation of model version, null if there is no mapping to the namespace uri.
     */
    public String getVersion(String nsURI) {
        // Unknown namespaces give null rather than throwing, so callers must check for null.
        boolean isValidComponent = ComponentRegistry.INSTANCE.isValidComponent(nsURI);
        if (isValidComponent) {
            return ComponentRegistry.INSTANCE.getModelVersion(nsURI);
        }
        return null;
    }

    /**
     * Attempts to discover an unknown element in an XMLResource.
     *
     * @param xmlResource the XMLResource from which to discover and unknown element
     * @param isCurrent the currency of the element being migrated
     *
     * @return the structure root IDynamicItem object, or null if there is no extension information in the XMLResource
     */
    public IDynamicItem findUnknownItem(XMLResource xmlResource, boolean isCurrent) {
        Map eObjectExtensionMap = xmlResource.getEObjectToExtensionMap();

    	// if there is no extension mapping just return null.
    	if (eObjectExtensionMap == null || eObjectExtensionMap.size() == 0) {
    		return null;
    	}

        // The two assumptions here are (1) there should only ever be one value in the
        // eObjectExtensionMap at the root item data extenstionMap, and (2) the key for that
        // value will always be the actual root EObject. This means that the structure generated by the migration
        // for an unknown model object will always have a single root element.
        Object key = eObjectExtensionMap.keySet().iterator().next();

        // a root element will always be an AnyType
        AnyType exportedItemInfo = (AnyType) eObjectExtensionMap.get(key);
        // The root AnyType wraps the real item element as the first value of its mixed map. This
        // throws NoSuchElementException if that map is empty.
        AnyType itemAnyType = (AnyType) exportedItemInfo.getMixed().valueListIterator().next();
        String typeName = itemAnyType.eClass().getName();
        String nsURI = itemAnyType.eClass().getEPackage().getNsURI();

        DynamicItem dynamicItem = BlackboardFactory.eINSTANCE.createDynamicItem(nsURI, typeName);
        dynamicItem.setCurrent(isCurrent);

        // Reference-valued properties are collected here and written out only in
        // postProcessUnknownProperties, so that all values for one property name end up in a
        // single ReferenceCollection.
        Map<String, ReferenceCollection> referenceCollectionMap = new HashMap<String, ReferenceCollection>();
        processAttributeMap(dynamicItem, itemAnyType.getAnyAttribute());
        processFeatureMap(dynamicItem, itemAnyType.getMixed(), referenceCollectionMap);
        postProcessUnknownProperties(dynamicItem, referenceCollectionMap);

        return dynamicItem;
    }

    /**
     * Process the input XMI anyAttribute FeatureMap to extract out the information that corresponds to the base
     * contributed attributes and create the dynamic object structure from that information.
     *
     * @param dynamicItem the root dynamic item
     * @param featureMap the FeatureMap to use as the source of data
     */
    private void processAttributeMap(DynamicItem dynamicItem, FeatureMap featureMap) {
    	Iterator iterator = featureMap.iterator();
        while (iterator.hasNext()) {
            FeatureMap.Entry entry = (FeatureMap.Entry) iterator.next();
            EStructuralFeature feature = entry.getEStructuralFeature();
            // Only the itemId attribute and empty-string attributes are copied; other attribute
            // values are not set here.
            if (isItemIdFeature(feature)) {
                Object value = entry.getValue();
                dynamicItem.setItemId(UUID.valueOf((String)value));
            } else {
                Object value = entry.getValue();
                if (value instanceof String && ((String)value).length() == 0) {
                    dynamicItem.setString(feature.getName(), ""); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Attempts to discover an unknown element in an XMLResource.
     *
     * @param item the IItem that has the unknown properties
     * @param xmlResource the XMLResource from which to discover and unknown element
     */
    public IUnknownProperties findUnknownProperties(IItem item, XMLResource xmlResource) {
        Map eObjectExtensionMap = xmlResource.getEObjectToExtensionMap();

    	// if there is no extension mapping just return null.
    	if (eObjectExtensionMap == null || eObjectExtensionMap.size() == 0) {
    		return null;
    	}

    	// Missing itemIds and internalIds must be filled in before any lookups, because
    	// getPropertiesFor and isSameElement match elements by those keys.
    	preProcessUnknownProperties(item, eObjectExtensionMap);

    	UnknownProperties rootProperties = BlackboardFactory.eINSTANCE.createUnknownProperties();

    	// Any of the keys in the extension map that are NOT the same as the item object
    	// we created could be a candidate for having unknownProperties. They need to be
    	// placed correctly in the structure.
    	for (Iterator iterator = eObjectExtensionMap.keySet().iterator(); iterator.hasNext();) {
    		EObject key = (EObject) iterator.next();

    		AnyType anyType = (AnyType) eObjectExtensionMap.get(key);

    		// The properties object is resolved per key, so nested elements get their own
    		// UnknownProperties object, linked back to the root through wrapped elements.
    		UnknownProperties unknownProperties = getPropertiesFor(item, rootProperties, key);

    		Map<String, ReferenceCollection> refCollectionMap = new HashMap<String, ReferenceCollection>();
    		processFeatureMap(unknownProperties, anyType.getMixed(), refCollectionMap);
    		postProcessUnknownProperties(unknownProperties, refCollectionMap);

    		// make sure the rootProperties object is kept up to date and references the nested
    		// property objects properly so that they can be saved properly.
    		savePropertiesFor(item, rootProperties, key, unknownProperties);
    	}

        return rootProperties;
    }

    /**
     * Looks through the property data and fixes up some key value properties on the EObjects referenced by key based on
     * information in the eObjectExtensionMap.
     */
    private void preProcessUnknownProperties(IItem item, Map eObjectExtensionMap) {
    	// Any of the keys in the extension map that are NOT the same as the item object
    	// we created could be a candidate for having unknownProperties. They need to be
    	// placed correctly in the structure.
    	for (Iterator iterator = eObjectExtensionMap.keySet().iterator(); iterator.hasNext();) {
    		EObject key = (EObject) iterator.next();

    		// The item itself already carries its ids, so only other extension-map keys are fixed
    		// up.
    		if (key == item) {
    			continue;
    		}

    		if (isItem(key)) {
				IItem changedItem = (IItem)key;
				if (changedItem.getItemId() == null) {
					setItemIdPropertyFromUnknownProperties(key, eObjectExtensionMap);
				}
    		} else if (isHelper(key)) {
    			Helper helper = (Helper) key;
    			if (helper.getInternalId() == null) {
    				setInternalIdPropertyFromUnknownProperties(key, eObjectExtensionMap);
    			}
    		}
    	}


    }

    /**
     * Looks through the property data and sets the item id for the EObject referenced by key based on information in the eObjectExtensionMap.
     */
    private void setItemIdPropertyFromUnknownProperties(EObject key, Map eObjectExtensionMap) {
		EObject container = key.eContainer();
		// If the container is null, then this element is a top level element. Otherwise, it is probably a
		// "replaced" unknown element
		if ( container == null || container instanceof AnyType) {
			AnyType anyType = (AnyType) eObjectExtensionMap.get(key);
			// The itemId of an item is taken from an exported "internalId" property, while the
			// helper branch below does the reverse, so the two id names are deliberately crossed.
			UUID internalId = getUUIDProperty(anyType.getMixed(), INTERNAL_ID);
			if (internalId != null) {
				((Item)key).setItemId(internalId);
			}
		}
    }

    /**
     * Looks through the property data and sets the internal id for the EObject referenced by key based on information in the eObjectExtensionMap.
     */
    private void setInternalIdPropertyFromUnknownProperties(EObject key, Map eObjectExtensionMap) {
		EObject container = key.eContainer();
		// If the container is null, then this element is a top level element. Otherwise, it is probably a
		// "replaced" unknown element
		if ( container == null || container instanceof AnyType) {
			AnyType anyType = (AnyType) eObjectExtensionMap.get(key);
			// When no exported itemId is present, a fresh UUID is generated so the helper always
			// ends up with a key that can be matched.
			UUID itemId = getUUIDProperty(anyType.getMixed(), ITEM_ID);
			if (itemId != null) {
				((Helper)key).setInternalId(itemId);
			} else {
				((Helper)key).setInternalId(UUID.generate());
			}
		}
    }


    /**
     * Loops through the elements of the featureMap looking for a property with the name propertyName.
     *
     * @return the UUID property or null if it can't be found.
     */
    private UUID getUUIDProperty(FeatureMap featureMap, String propertyName) {
    	// look through the mixed entries for the named property
        for (Iterator iterator = featureMap.iterator(); iterator.hasNext();) {
            FeatureMap.Entry entry = (FeatureMap.Entry) iterator.next();
            EStructuralFeature feature = entry.getEStructuralFeature();
            if (!isXMLTextAttribute(feature)) {
                Object value = entry.getValue();
                String featureName = feature.getName();
                // The first entry matching by name decides the result. A matching entry that is
                // not a primitive text value is skipped, and the search continues.
                if (featureName.equals(propertyName)) {
                    if (value == null) {
                        return null;
                    } else {
                        if (value instanceof AnyType) {
                            AnyType anyTypeValue = (AnyType)value;
                            if (isPrimitiveProperty(anyTypeValue)) {
                                FeatureMap mixedFeatureMap = anyTypeValue.getMixed();
                                String stringValue = (String) mixedFeatureMap.getValue(0);
                                return UUID.valueOf(stringValue);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the correct UnknownProperties object to use for the given owner element. This involves recursion to
     * build the UnknownProperties structure as deep as it needs to be.
     *
     * @param item
     * @param root
     * @param owner
     * @return the correct UnknownProperties object to use when adding information related to mixed feature maps from
     *         owner.
     */
    private UnknownProperties getPropertiesFor(IItem item, UnknownProperties root, EObject owner) {
        EObject container = owner.eContainer();

        // A top-level object other than the item, or one whose container is an AnyType, is
        // reparented onto the item. This caps the recursion at one level below the item, so the
        // loop ends at the root.
        if (container == null) {
            if (owner == item) {
                // this is actually stored on item, so the unknownProperties that represents that is really the root
            	// unknownProperties object.
                return root;
            } else {
                // send it off to get the properties associated with item, the containerProperties will ultimately be
                // set into the root unknownProperties.
            	container = (EObject) item;
            }
        } else if (container instanceof AnyType) {
            // Send it off to get properties associated with item. In order for this to survive save/reload, these
            // properties need to be found by some container, so the ultimate container in an XML structure will be
            // known. It's only ever necessary to send the UnknownProperties up the containment tree to a depth of one.
        	container = (EObject) item;
        }

        // The recursion ends when it reaches the item, because the item has a null container and
        // returns root.
        UnknownProperties containerProperties = getPropertiesFor(item, root, container);

        String propertyOfParent = getContainingFeatureName(item, owner);

        try {
        	// This code path represents where the property actually already exists, it may need to be updated
            // with the new value for this property.

            // The containerProperties line will be that of the item if this entry was a non-feature map entry, or the
            // getPropertiesFor(item, root, owner) result if a feature map entry.
        	List<IWrappedElement> wrappedElements = ((UnknownPropertiesImpl)containerProperties).getWrappedElements(propertyOfParent);
        	// Elements are matched by UUID key, not by identity, because the wrapped elements are
        	// unmarshalled copies.
        	for (IWrappedElement wrappedElement : wrappedElements) {
        		if (isSameElement(owner, wrappedElement)) {
        			UnknownProperties unknownProperties = ((WrappedElement)wrappedElement).getUnknownProperties();
        			if (unknownProperties != null) {
        				return unknownProperties;
        			}

        			// If a match is found but it has no properties, the loop stops and a new
        			// element is made. In that case the new wrapped element is not attached here;
        			// savePropertiesFor later attaches it through replaceUnknownProperty.
        			break;
        		}
        	}

        	DynamicElement dynamicElement = createDynamicElement(owner);
        	createWrappedElement(dynamicElement);
        	return dynamicElement;
        } catch (PropertyNotFoundException e) {
        	DynamicElement dynamicElement = createDynamicElement(owner);
        	WrappedElement wrappedElement = createWrappedElement(dynamicElement);

        	// This code path creates a new ReferenceCollection and sets it on the containerProperties.
        	String propertyValue = createAndSerializeReferenceCollection(wrappedElement);
        	containerProperties.setString(propertyOfParent, propertyValue);

        	// Make sure to save the correct object for the next time we recursively get registered information
        	savePropertiesFor(item, root, (EObject)container, containerProperties);

            return dynamicElement;
        }
    }

    /**
     * Attempts to determine the name of the property on the parent object for the input owner object.
     */
    private String getContainingFeatureName(IItem item, EObject owner) {
        // get the parent element name
        EStructuralFeature containingFeature = owner.eContainingFeature();

        // A null containing feature means the owner is reached through a non-containment reference
        // on the item, so it is found by scanning the item's references.
        if (containingFeature == null) {
            // Get here when owner is a reference instead of containment.
            containingFeature = findPropertyFromOwner(item, owner);
        } else if (containingFeature == XMLTypePackage.eINSTANCE.getAnyType_Mixed()) {
            // This indicates that the owner is an extension point element, so we need to get it from it's eContainer
            // instead
            EObject container = owner.eContainer();
            if (container instanceof AnyType) {
                containingFeature = getContainingFeatureFromAnyType((AnyType)container, owner);
            }
        }

        // This throws NullPointerException when the owner sits in the mixed feature but its
        // container is not an AnyType.
        return containingFeature.getName();
    }

    /**
     * Get the feature name in the input anyType that corresponds to the anyType object.
     *
     * @param anyType
     * @param owner
     * @return an EStructuralFeature for the property name to use when looking up or adding content
     */
    private EStructuralFeature getContainingFeatureFromAnyType(AnyType anyType, EObject owner) {
        FeatureMap featureMap = anyType.getMixed();
        for (Iterator iterator = featureMap.iterator(); iterator.hasNext();) {
            FeatureMap.Entry entry = (FeatureMap.Entry) iterator.next();
            Object featureMapValue = entry.getValue();
            // this is ok because featureMapEntry values are singular, so they can use object identity
            if (featureMapValue == owner) {
                return entry.getEStructuralFeature();
            }
        }

        // Reaching this point means the owner is not listed in its own container's mixed map,
        // which is treated as corrupt input.
        throw new RuntimeException(Messages.getServerString(ERROR_PARSING_UNKNOWN_PROPERTIES));
    }

    /**
     * Given an owner and the parent IItem on which it's property lives, we need to find the property that references
     * the owner
     *
     * @param item the parent IItem
     * @param owner the owner of the property one wants to discover
     */
    private EStructuralFeature findPropertyFromOwner(IItem item, EObject owner) {
        // This is not a containment reference
        EObject eObject = (EObject)item;
        // The scan covers all references, including inherited ones, in model order, and the first
        // reference that holds the owner wins.
        List<EReference> eReferences = eObject.eClass().getEAllReferences();
        for (EReference eReference : eReferences) {
            Object obj = eObject.eGet(eReference);
            if (eReference.isMany()) {
                List objectValues = (List) obj;
                for (Object object : objectValues) {
                    if (object == owner) {
                        // found it, return the reference property
                        return eReference;
                    }
                }
            } else {
                if (obj == owner) {
                    // found it, return the reference property
                    return eReference;
                }
            }
        }

        throw new RuntimeException(Messages.getServerString(ERROR_PARSING_UNKNOWN_PROPERTIES));
    }

    /**
     * Checks to see if the wrapped element has a key that is the same as the key of the input owner.
     *
     * @param owner the EObject for which the key is being compared.
     * @param wrappedElement the IWrappedElement element for which the EObject key should be compared.
     * @return true if the keys are the same, false otherwise.
     */
    private boolean isSameElement(EObject owner, IWrappedElement wrappedElement) {
    	UUID keyId = getKey(wrappedElement);
    	return isSameElement(owner, keyId);
    }

    /**
     * Checks to see if the input key is the same as the key of the input owner.
     *
     * @param owner the EObject for which the key is being compared.
     * @param keyId the key to compare with the key of the owner.
     * @return true if the keys are the same, false otherwise.
     */
    private boolean isSameElement(EObject owner, UUID keyId) {
    	// A null key never matches, so wrapped elements with no discoverable key always lead to a
    	// new element being created.
    	if (keyId == null) {
    		return false;
    	}

    	if (isHelper(owner)) {
    		UUID internalIdOfOwner = getInternalId(owner);
    		if (internalIdOfOwner != null && internalIdOfOwner.equals(keyId)) {
    			return true;
    		} else {
    			return false;
    		}
    	} else if (isItem(owner)) {
    		UUID itemIdOfOwner = getItemId(owner);
    		if (itemIdOfOwner != null && itemIdOfOwner.equals(keyId)) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		// owners that are neither helpers nor items have no key
    		return false;
    	}
	}

	/**
     * Processes the input feature map and populates the unknownProperties parameter with information determined from
     * adding the featureMap entries and recursively processing as needed.
	 *
	 * @param unknownProperties
	 * @param featureMap
	 * @param referenceCollectionMap a Map that will collect the lists of multi value key properties, and finally be
	 *            added to unknownProperties.
	 */
    private void processFeatureMap(UnknownProperties unknownProperties, FeatureMap featureMap,
            Map<String, ReferenceCollection> referenceCollectionMap) {
        for (Iterator iterator = featureMap.iterator(); iterator.hasNext();) {
            FeatureMap.Entry entry = (FeatureMap.Entry) iterator.next();
            EStructuralFeature feature = entry.getEStructuralFeature();

            // The xmlTextAttribute represents the extra text element in a feature map. This is the text between the
            // start and end tags of the XML. It is not stored on unknownProperties.
            if (!isXMLTextAttribute(feature)) {
            	// Text nodes, meaning whitespace between tags, were skipped above so they do not
            	// become properties.
            	Object value = entry.getValue();
                // a null value is stored as a null string property
                if (value == null) {
                    unknownProperties.setString(feature.getName(), null);
                } else {
                    if (value instanceof AnyType) {
                        addPropertyToUnknownProperties(unknownProperties, feature.getName(), (AnyType)value, referenceCollectionMap);
                    } else {
                        // Non-AnyType values are model EObjects. They are gathered as references,
                        // and createWrappedElement(Object) later casts them to EObject.
                        addToReferenceCollectionMap(referenceCollectionMap, feature.getName(), value);
                    }
                }
            }
        }
    }

    /**
     * Adds a new property to UnknownProperties corresponding to the anyType.
     * If the anyType is just a text element it just adds a String property to UnknownProperties, otherwise adds the new type.
     *
     * @param unknownProperties
     * @param propertyName the name of the property being added to UnknownProperties
     * @param anyType
     */
    private void addPropertyToUnknownProperties(UnknownProperties unknownProperties, String propertyName, AnyType anyType,
    		 Map<String, ReferenceCollection> referenceCollectionMap) {
        // An empty element such as <x/> is stored as the empty string, which keeps it distinct
        // from a null value.
        if (isEmptyProperty(anyType)) {
            unknownProperties.setString(propertyName, ""); //$NON-NLS-1$
        } else if (isPrimitiveProperty(anyType)) {
            FeatureMap featureMap = anyType.getMixed();
            String value = (String) featureMap.getValue(0);
            // stateId is stored only on DynamicItems and is otherwise dropped, while internalId
            // becomes the element key.
            if (isStateIdFeature(propertyName)) {
            	setStateIdFeature(unknownProperties, value);
            } else if (isInternalIdFeature(propertyName)) {
            	setKeyFeature(unknownProperties, value);
            } else {
            	unknownProperties.setString(propertyName, value);
            }
        } else {
            String typeName = anyType.eClass().getName();
            String nsURI = anyType.eClass().getEPackage().getNsURI();
            // Elements whose only attributes are an itemId, plus an optional stateId, are treated
            // as handles rather than nested objects.
            if (isItemHandleXMLElement(anyType)) {
                DynamicItemHandle dynamicItemHandle = BlackboardFactory.eINSTANCE.createDynamicItemHandle(nsURI,
                        typeName, getItemId(anyType), getStateId(anyType));
                addToReferenceCollectionMap(referenceCollectionMap, propertyName, dynamicItemHandle);
            } else {
                // need to create a dynamic object from this content
            	Map<String, ReferenceCollection> helperRefCollectionMap = new HashMap<String, ReferenceCollection>();

                DynamicElement helperDynamicElement = BlackboardFactory.eINSTANCE.createDynamicElement(nsURI, typeName);
                processFeatureMap(helperDynamicElement, anyType.getMixed(), helperRefCollectionMap);
                postProcessUnknownProperties(helperDynamicElement, helperRefCollectionMap);

                addToReferenceCollectionMap(referenceCollectionMap, propertyName, helperDynamicElement);
            }
        }
    }

    /**
     * Does what ever it needs to do to make sure the rootProperties object is the the most up to date representation of
     * the data that this call is adding.
     */
    private void savePropertiesFor(IItem item, UnknownProperties rootProperties, EObject key, UnknownProperties unknownProperties) {
        EObject container = key.eContainer();

        if (container == null) {
            // The root properties object is the item's own, so there is no container to update and
            // the recursion stops here.
            if (key == item) {
                // this is actually stored on item, so the unknownProperties that represents that is really the root
                // unknownProperties object.
                return;
            } else {
                // send it off to get the properties associated with item, the containerProperties will ultimately be
                // set into the root unknownProperties.
            	container = (EObject) item;
            }
        } else if (container instanceof AnyType) {
            // Send it off to get properties associated with item. In order for this to survive save/reload, these
            // properties need to be found by some container, so the ultimate container in an XML structure will be
            // known. It's only ever necessary to send the UnknownProperties up the containment tree to a depth of one.
        	container = (EObject) item;
        }

        UnknownProperties containerProperties = getPropertiesFor(item, rootProperties, container);
        String propertyOfParent = getContainingFeatureName(item, key);
        List<IWrappedElement> wrappedElements = ((UnknownPropertiesImpl)containerProperties).getWrappedElements(propertyOfParent);
        replaceUnknownProperty(containerProperties, propertyOfParent, unknownProperties, wrappedElements);
        // The update is repeated up the chain because each container stores its children as a
        // marshalled string, so any change below must be re-serialised at every level.
        savePropertiesFor(item, rootProperties, (EObject)container, containerProperties);
    }

    /**
     * updates the unknownPropery value with the new information (i.e. replaces the old IDynamicElement with the input
     * unknownProperties)
     */
    private void replaceUnknownProperty(UnknownProperties parentProperties, String propertyKey, UnknownProperties unknownProperties,
    		List<IWrappedElement> oldElements) {
    	// The key may be null here. In that case nothing matches, and a new wrapped element is
    	// appended.
    	UUID keyId = getKeyProperty(unknownProperties);
    	boolean replaced = false;
    	for (IWrappedElement wrappedElement : oldElements) {
    		UUID oldKey = getKey(wrappedElement);
    		if (oldKey != null && oldKey.equals(keyId)) {

    			// The old element is replaced in place, so its position in the list is kept.
    			wrappedElement.setUnknownProperties(unknownProperties);
    			replaced = true;
    			break;
    		}
    	}

    	if (!replaced) {
    		WrappedElement wrappedElement = BlackboardFactory.eINSTANCE.createWrappedElement();
    		wrappedElement.setUnknownProperties(unknownProperties);
    		oldElements.add(wrappedElement);
    	}

    	EObjectMarshaller eObjectMarshaller = (EObjectMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
        ReferenceCollection newCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
        newCollection.getItems().addAll(oldElements);

        try {
            // The whole list is re-marshalled and overwrites the property string. A marshalling
            // failure is fatal here, unlike in addReferenceCollectionToUnknownProperties.
            parentProperties.setString(propertyKey, eObjectMarshaller.marshalObjectToString(newCollection));
        } catch (MarshallingException e) {
            throw new RuntimeException(Messages.getServerString(CANNOT_SAVE_UNKNOWN_PROPERTIES), e);
        }

    }

    /**
     * Gets the "key" of the object saved in the IWrappedElement. Either it is an IDynamicElement that has "blackboarditem.key" set, or it is an IItem,
     * or a Helper in which case the itemId or internalId is returned, respectively.
     *
     * @param iwrappedElement The IWrappedElement element for which the key should be discovered.
     * @return the key UUID, or null if it needs to be discovered a different way.
     */
	private UUID getKey(IWrappedElement iwrappedElement) {
		WrappedElement wrappedElement = ((WrappedElement)iwrappedElement);
		EObject eObject = wrappedElement.getElement();
		if (eObject != null) {
			if (isItem(eObject)) {
				return ((IItem)eObject).getItemId();
			} else {
				// At this time the key is either an itemId for an IItem or internalId for a Helper, so we don't need to
				// check to make sure it is the right type
				return ((Helper)eObject).getInternalId();
			}
		} else {
			UnknownProperties unknownProperties = wrappedElement.getUnknownProperties();
			if (unknownProperties != null) {
				return getKeyProperty(unknownProperties);
			}
		}

		return null;
	}

	private UUID getKeyProperty(UnknownProperties unknownProperties) {
		if (!unknownProperties.getProperties().containsKey("blackboarditem.key")) //$NON-NLS-1$
			return null;
		return unknownProperties.getUUID("blackboarditem.key"); //$NON-NLS-1$
	}

	/**
	 * Creates a WrappedElement that holds the input DynamicElement
	 *
	 * @param dynamicElement the DynamicElement to set on the WrappedElement
     * @return a WrappedElement with the input element set on it.
	 */
    private WrappedElement createWrappedElement(DynamicElement dynamicElement) {
    	WrappedElement newElement = BlackboardFactory.eINSTANCE.createWrappedElement();
    	newElement.setUnknownProperties(dynamicElement);
		return newElement;
	}

    /**
     * Creates a DynamicElement that holds a "blackboarditem.key" that corresponds to the input owner.
     *
     * @param owner for which a DynamicElement is being created.
     * @return a new DynamicElement to set on UnknownProperties.
     */
	private DynamicElement createDynamicElement(EObject owner) {
		DynamicElement newElement = BlackboardFactory.eINSTANCE.createDynamicElement();
        // Owners that are neither helpers nor items get an element with no key, and isSameElement
        // can never match them later.
        if (isHelper(owner)) {
        	UUID internId = getInternalId(owner);
        	newElement.setUUID("blackboarditem.key", internId); //$NON-NLS-1$
        } else if (isItem(owner)) {
        	UUID itemId = getItemId(owner);
        	newElement.setUUID("blackboarditem.key", itemId); //$NON-NLS-1$
        }
		return newElement;
	}

	private boolean isHelper(EObject owner) {
		return owner instanceof IHelper;
	}

	private boolean isItem(EObject owner) {
		return owner instanceof IItem;
	}

	private UUID getInternalId(EObject owner) {
		return ((Helper)owner).getInternalId();
	}

	private UUID getItemId(EObject owner) {
		return ((IItem)owner).getItemId();
	}

	/**
    * Creates a new ReferenceCollection holding the input wrappedElement and marshals it.
    *
    * @return the marshaled value to set on the UnknownProperties that will be set in to the containerProperties map.
    */
	private String createAndSerializeReferenceCollection(WrappedElement wrappedElement) {
    	ReferenceCollection newCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
    	newCollection.getItems().add(wrappedElement);
    	EObjectMarshaller eObjectMarshaller = (EObjectMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
        try {
            return eObjectMarshaller.marshalObjectToString(newCollection);
        } catch (MarshallingException e1) {
            throw new RuntimeException(Messages.getServerString(CREATE_NEW_UNKNOWN_PROPERTIES), e1);
        }
    }

    /***
     * Adds an entry to the map of ReferenceCollection.items.
     *
     * @param referenceCollectionMap the map of property name to value.
     * @param propertyName the name of the property.
     * @param value the new value to add to the map.
     */
    private void addToReferenceCollectionMap(Map<String, ReferenceCollection> referenceCollectionMap, String propertyName,
    		Object value) {
        ReferenceCollection referenceCollection = null;
        // This groups values by property name in arrival order, so repeated XML elements keep
        // their sequence.
        if (referenceCollectionMap.containsKey(propertyName)) {
        	referenceCollection = referenceCollectionMap.get(propertyName);
        	addToReferenceCollection(referenceCollection, value);
        } else {
        	referenceCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
        	addToReferenceCollection(referenceCollection, value);
        	referenceCollectionMap.put(propertyName, referenceCollection);
        }
    }

	/**
	 * Modifies the input reference collection by adding the input value to its items.
	 *
	 * @param refCollection
	 * @param value the value to add to the items
	 */
	private void addToReferenceCollection(ReferenceCollection refCollection, Object value) {
		refCollection.getItems().add(value);
	}

    /**
     * Returns true if both the mixed and anyattribute feature map are empty
     */
    private boolean isEmptyProperty(AnyType anyType) {
        FeatureMap anyFeatureMap = anyType.getAnyAttribute();
        FeatureMap mixedFeatureMap = anyType.getMixed();

        if (anyFeatureMap.size() == 0 && mixedFeatureMap.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the anyattribute feature map is empty and the mixed feature map has a single element that is an
     * XML text attribute
     */
    private boolean isPrimitiveProperty(AnyType anyType) {
        FeatureMap anyFeatureMap = anyType.getAnyAttribute();
        FeatureMap mixedFeatureMap = anyType.getMixed();

        if (anyFeatureMap.size() == 0 && mixedFeatureMap.size() == 1) {
            EStructuralFeature feature = mixedFeatureMap.getEStructuralFeature(0);
            return isXMLTextAttribute(feature);
        } else {
            return false;
        }
    }

    /**
     * Uses equals against the XML type package's text feature, which is the feature EMF uses for
     * character data in mixed content.
     */
    private boolean isXMLTextAttribute(EStructuralFeature feature) {
        return feature.equals(XMLTypePackage.eINSTANCE.getXMLTypeDocumentRoot_Text());
    }

    /**
     * Returns true if anyType represents a handle to an item
     */
    private boolean isItemHandleXMLElement(AnyType anyType) {
        FeatureMap anyFeatureMap = anyType.getAnyAttribute();
        FeatureMap mixedFeatureMap = anyType.getMixed();

        // a handle has only an item id attribute and optionally a state id attribute
        boolean isEmptyMixedMap = isEmptyMixedFeatureMap(mixedFeatureMap);

        if (isEmptyMixedMap) {
            // Attribute order matters: itemId must come first and stateId second, which matches
            // the positional reads in getItemId and getStateId.
            if (anyFeatureMap.size() == 1) {
                return isItemIdFeature(anyFeatureMap.getEStructuralFeature(0));
            } else if (anyFeatureMap.size() == 2) {
                if (isItemIdFeature(anyFeatureMap.getEStructuralFeature(0))
                        && isStateIdFeature(anyFeatureMap.getEStructuralFeature(1))) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Ignores XMLTextAttributes and returns true if the map represents an "empty" map or doesn't have any entries.
     */
    private boolean isEmptyMixedFeatureMap(FeatureMap mixedFeatureMap) {
        if (mixedFeatureMap.size() == 0) {
            return true;
        } else {
            for (Iterator iterator = mixedFeatureMap.iterator(); iterator.hasNext();) {
                FeatureMap.Entry entry = (FeatureMap.Entry) iterator.next();
                EStructuralFeature feature = entry.getEStructuralFeature();
                if (isXMLTextAttribute(feature)) {
                    continue;
                } else {
                    return false;
                }
            }

            return true;
        }
    }

    private boolean isItemIdFeature(EStructuralFeature feature) {
        return feature.getName().equals(ITEM_ID);
    }

    private boolean isStateIdFeature(EStructuralFeature feature) {
        return isStateIdFeature(feature.getName());
    }

    private boolean isStateIdFeature(String featureName) {
        return featureName.equals(STATE_ID);
    }

    private boolean isInternalIdFeature(String featureName) {
        return featureName.equals(INTERNAL_ID);
    }

    private void setStateIdFeature(UnknownProperties unknownProperties, String value) {
        if (unknownProperties instanceof DynamicItem) {
            ((DynamicItem) unknownProperties).setStateId(UUID.valueOf(value));
        }
    }

    private void setKeyFeature(UnknownProperties unknownProperties, String value) {
    	UUID uuid = null;
    	try {
    		// A value that is not a valid UUID is kept as a plain internalId string, so that it is
    		// not lost.
    		uuid = UUID.valueOf(value);
    		unknownProperties.setUUID("blackboarditem.key", uuid); //$NON-NLS-1$
    		return;
    	} catch (IllegalArgumentException e) {
    		unknownProperties.setString(INTERNAL_ID, value);
    		return;
    	}
    }

    private String getItemId(AnyType anyType) {
        FeatureMap anyFeatureMap = anyType.getAnyAttribute();
        return (String) anyFeatureMap.getValue(0);
    }

    private String getStateId(AnyType anyType) {
        FeatureMap anyFeatureMap = anyType.getAnyAttribute();
        if (anyFeatureMap.size() == 1) {
            // stateId is not indicated, so the value is null
            return null;
        } else {
            return (String) anyFeatureMap.getValue(1);
        }
    }

    /**
     * Adds the collected reference collections to the unknownProperties. For each property it merges with, or creates,
     * the list of references stored as a property on unknownProperties. It does not clear the list of references when
     * it exists.
     *
     * @param unknownProperties
     * @param refCollectionMap the reference collections to add, keyed by property name
     */
    private void postProcessUnknownProperties(UnknownProperties unknownProperties,
            Map<String, ReferenceCollection> refCollectionMap) {
        if (refCollectionMap == null || refCollectionMap.size() == 0) {
            return;
        }

        for (String propertyName : refCollectionMap.keySet()) {
            ReferenceCollection referenceCollection = refCollectionMap.get(propertyName);
            // An existing property is merged with the new values, so reprocessing does not lose
            // references stored earlier.
            List<IWrappedElement> previousElements = getWrappedElements(unknownProperties, propertyName);
            if (previousElements != null) {
            	ReferenceCollection newRefCollection = mergeProperties(referenceCollection, previousElements);
            	addReferenceCollectionToUnknownProperties(unknownProperties, propertyName, newRefCollection);
            } else {
            	ReferenceCollection newRefCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
            	for (Object eObject : referenceCollection.getItems()) {
            		newRefCollection.getItems().add(createWrappedElement(eObject));
            	}
            	addReferenceCollectionToUnknownProperties(unknownProperties, propertyName, newRefCollection);
            }
        }
    }

    /**
     * Creates a new WrappedElement with the input object (which is currently an EObject)
     *
     * @param object the object to place in the Wrapped Element
     * @return a new WrappedElement with the input object set in it.
     */
    private WrappedElement createWrappedElement(Object object) {
    	WrappedElement wrappedElement = BlackboardFactory.eINSTANCE.createWrappedElement();
    	wrappedElement.setElement((EObject)object);
    	return wrappedElement;
	}

    /**
     * Gets the List of IWrappedElements saved on unknownProperties at the propertyName. Will return null if the property isn't found.
     *
     * @param unknownProperties
     * @param propertyName the name of the property to find existing values.
     * @return the list of values or null
     */
	private List<IWrappedElement> getWrappedElements(UnknownProperties unknownProperties, String propertyName) {
        try {
        	return ((UnknownPropertiesImpl)unknownProperties).getWrappedElements(propertyName);
        } catch (PropertyNotFoundException e) {
        	return null;
        } catch (RuntimeException runtimeException) {
        	// a value that cannot be unmarshaled is treated like a missing property
    		if (runtimeException.getCause() instanceof MarshallingException) {
    			return null;
    		} else {
    			throw runtimeException;
    		}
    	}
	}

	/**
     * Does a merge between the previous elements and the new elements, placing the final result in the newRefCollection.
     * If there is a duplicate element found, it will add the duplicate over the top of the original (like a Map put).
     */
	private ReferenceCollection mergeProperties(ReferenceCollection referenceCollection, List<IWrappedElement> oldElements) {
		boolean isItem = false;
		boolean shouldCheck = false;
		for (Object object : referenceCollection.getItems()) {
			// The kind of the first element decides the id type for the whole list, since all
			// values under one property are assumed to be items or all helpers.
			if (!shouldCheck && isItem((EObject)object)) {
				shouldCheck = true;
				isItem = true;
			}
			UUID keyId = null;
			if (isItem) {
				keyId = ((IItem)object).getItemId();
			} else {
				keyId = ((Helper)object).getInternalId();
			}

			oldElements = addOrReplaceItemInWrappedList(oldElements, object, keyId);
		}

		ReferenceCollection newRefCollection = BlackboardFactory.eINSTANCE.createReferenceCollection();
		newRefCollection.getItems().addAll(oldElements);

    	return newRefCollection;
	}

	private List<IWrappedElement> addOrReplaceItemInWrappedList(List<IWrappedElement> oldElements, Object object, UUID keyId) {
		for (IWrappedElement wrappedElement : oldElements) {
			UnknownProperties unknownProperties = ((WrappedElement)wrappedElement).getUnknownProperties();
			if (unknownProperties != null) {
				UUID key = getKeyProperty(unknownProperties);
				// A wrapped element that lacks "blackboarditem.key" never matches. On a match,
				// the element is set alongside the existing properties rather than added as a
				// duplicate.
				if (key != null && key.equals(keyId)) {
					((WrappedElement)wrappedElement).setElement((EObject) object);
					return oldElements;
				}
			}
		}

		WrappedElement wrappedElement = BlackboardFactory.eINSTANCE.createWrappedElement();
		wrappedElement.setElement((EObject) object);
		oldElements.add(wrappedElement);

		return oldElements;
	}
	/**
     * Adds the refCollection object to the unknownProperties.
     */
	private void addReferenceCollectionToUnknownProperties(UnknownProperties unknownProperties, String propertyName,
			ReferenceCollection refCollection) {
		EObjectMarshaller eObjectMarshaller = (EObjectMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
		try {
            String value = eObjectMarshaller.marshalObjectToString(refCollection);
            unknownProperties.setString(propertyName, value);
        } catch (MarshallingException e) {
            // the property is left unchanged if marshalling fails
        }
	}

    /**
     * Indicates whether the item is part of the repository initialization. That is, created by the repository
     * initialization process for the server solution. Migration policy may treat repository initialization items
     * differently.
     *
     * @param handle the dynamic item handle for the item
     * @return true if item exists in repository initialization, false otherwise
     */
    public boolean isRepositoryInitializationItem(IDynamicItemHandle handle) {
    	// Only handles in the "com.ibm.team.repository" namespace are passed on to the type and id
    	// check.
    	if (!isRepositoryItem(handle)) {
    		return false;
    	}

        String itemType = handle.getTypeName();
        // The handle must carry an itemId, because a null one throws NullPointerException here.
        String itemId = handle.getItemId().getUuidValue();

        return isRepositoryInitializationItem(itemType, itemId);
    }

    /**
     * Indicates whether the item is part of the repository initialization. That is, created by the repository
     * initialization process for the server solution. Migration policy may treat repository initialization items
     * differently.
     *
     * @param itemType the name of the item type
     * @param itemId the id of the item
     * @return true if item exists in repository initialization, false otherwise
     */
    public boolean isRepositoryInitializationItem(String itemType, String itemId) {
        return false;
	}

    private boolean isRepositoryItem(IDynamicItemHandle handle) {
    	return handle.getNamespaceURI().equals("com.ibm.team.repository"); //$NON-NLS-1$
    }
}
