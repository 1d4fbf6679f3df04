package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLFactory;
import org.eclipse.emf.mapping.ecore2xml.XMLInfo;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;

/**
 * Base class for namespace migration handlers; it offers no-op import hooks to override and
 * helpers for mapping, truncating, validating and setting contexts.
 */
public abstract class AbstractMigrationHandler extends
		InternalAbstractMigrationHandler {

	/**
	 * Resource bundle key defining message used when a required property is not set (RequiredPropertyNotSet).
	 */
	private static final String NLS_REQUIRED_PROPERTY_NOT_SET = "AbstractMigrationHandler.RequiredPropertyNotSet"; //$NON-NLS-1$

	/**
	 * Resource bundle key defining message used to drive an expected condition (ItemMustNotBeNull).
	 */
	private static final String NLS_ITEM_MUST_NOT_BE_NULL = "AbstractMigrationHandler.ItemMustNotBeNull"; //$NON-NLS-1$

	/**
	 * Context id used to mark that an item's context is unknown.
	 */
	protected static final UUID UNKNOWN_CONTEXT = UUID
			.valueOf("_mhG1IN_7Ed2CYZM8jAU5ZQ");

	/**
	 * The "large" string size, typically used for long text and rich text String properties.<br>
	 * If long text or rich text content exceeds this size, the content will be truncated by
	 * {@link #truncateString(String)}.
	 */
	private static final int LARGE_SIZE = 32 * 1024;

	/**
	 * The doubleBytes count variant of large strings.
	 */
	protected static final int LARGE_SIZE_WITH_DOUBLE_BYTES = LARGE_SIZE * 1;

	/**
	 * The size of short-strings ... the maximum size allowed for a short string property.
	 * Longer values are truncated by {@link #truncateShortString(String)}.
	 */
	private static final int SHORT_STRING = 250;


	/**
	 * The doubleBytes count variant of short strings.
	 */
	protected static final int SHORT_STRING_WITH_DOUBLE_BYTES = SHORT_STRING * 1;

	/**
	 * The suffix for an item handle type name.
	 */
	protected static final String HANDLE = "Handle";

	/**
	 * Created lazily on the first mapping call, so the getter returns null until a mapping has
	 * been added.
	 */
	private List<String> auditableToSimpleItem;

	private XMLMap schemaMapping;

	public AbstractMigrationHandler() {
		super();
	}

	/**
	 * A human readable name for this namespace.
	 * 
	 * @return The name of the namespace mapped by this handler.
	 */
	public final String getName() {
		return super.doGetName();
	}

	/**
	 * The namespace URI that this object is responsible for.
	 * 
	 * @return A namespace URI.
	 */
	public final String getNamespaceURI() {
		return super.doGetNamespaceURI();
	}


	/**
	 * The namespace URI that this object is responsible for.
	 * 
	 * @return A namespace URI.
	 */
	public final String getOldNamespaceURI() {
		// Returns the same value as getNamespaceURI.
		return super.doGetNamespaceURI();
	}

	/**
	 * The version of the data model this migration handler migrates from.
	 * 
	 * @return The data version this handler migrates from, or null to
	 * apply this handler to all data types.
	 */
	public final String getMigrateFromVersion() {
		return super.doGetMigrateFromVersion();
	}

	/**
	 * The version of the exported data model this migration handler
	 * requires for handling.
	 * 
	 * @return The data version this handler migrates from, or null to
	 * apply this handler to all data types.
	 */
	public String getVersionOfExportedData() {
		return super.doGetVersionOfExportedData();
	}

	/**
	 * The current version of the data model supported by this migration
	 * handler.
	 * 
	 * @return The data version this handler migrates to, or null to
	 * apply this handler to all data types.
	 */
	public final String getCurrentVersion() {
		return super.doGetCurrentVersion();
	}

	/**
	 * Returns the current version for the given namespace.
	 * 
	 * @see getCurrentVersion()
	 * 
	 */
	protected String getCurrentModelVersion(String namespaceURI) {
		return ItemMigrationHandlerRegistry.INSTANCE
				.getCurrentModelVersion(namespaceURI);
	}


	/**
	 * Whether this migration handler handles migration from one
	 * version, to the same version, of data for this namespace.
	 * 
	 * @return true if the current version and the version of the exported
	 * data are both null or equal.
	 */
	public final boolean isMToMMigration() {
		String currentVersion = this.getCurrentVersion();
		// Two null versions count as equal; a null paired with a non-null version does not.
		String oldVersion = this.getVersionOfExportedData();
		if (currentVersion == null && oldVersion == null)
			return true;
		else if (currentVersion != null && oldVersion != null
				&& currentVersion.equals(oldVersion))
			return true;
		return false;
	}

	/**
	 * Hook for initializing the namespace mapping.
	 * 
	 */
	public void initializeNamespaceMapping() {
		//nothing
	}

	/**
	 * Hook called when the handler is started.
	 * 
	 */
	public void start() {
		//nothing
	}

	/**
	 * Returns the ecore2xml mapping for this migration handler, creating
	 * and initializing it on first access.
	 * 
	 */
	public final Object getMapping() {
		// initializeMapping runs once, on the first call. The map is assigned before that call, so
		// the add*Mapping methods invoked from it can use schemaMapping.
		if (schemaMapping == null) {
			schemaMapping = Ecore2XMLFactory.eINSTANCE.createXMLMap();
			initializeMapping();
		}
		return schemaMapping;
	}

	/**
	 * Creates the mappings for the namespace.  Used to support migration of data formats from version to version.
	 * 
	 */
	protected abstract void initializeMapping();

	/**
	 * On an Auditable to SimpleItem migration, type names for types which are not auditable
	 * anymore need to be remembered.
	 * Adds a mapping for Auditable item types that are copied to simple items.
	 * 
	 * @param auditableItemType
	 */
	public final void addAuditableToSimpleItemMapping(IItemType auditableItemType) {
		if (auditableToSimpleItem == null)
			auditableToSimpleItem = new ArrayList<String>(5);
		auditableToSimpleItem.add(auditableItemType.getName());
	}

	/**
	 * Returns a list of Auditable item types that have been mapped to simple item types.
	 * 
	 * @see addAuditableToSimpleItemMapping
	 */
	public final List<String> getAuditableToSimpleItemMapping() {
		return auditableToSimpleItem;
	}

	/**
	 * Add type mapping that migrates instances of one type to another
	 * in the same namespace, including the corresponding handle types.
	 * 
	 * @param oldTypeName The previous name of this type.
	 * @param newTypeName The new name of this type in the current namespace.
	 */
	public final void addTypeMapping(String oldTypeName, String newTypeName) {
		addTypeMapping(oldTypeName, newTypeName, getNamespaceURI());
	}

	/**
	 * Add type mapping that migrates instances of one type to another,
	 * including the corresponding handle types.
	 * 
	 * @param oldTypeName The previous name of this type.
	 * @param newTypeName The new name of this type in new namespace.
	 * @param newNamespaceURI The new namespace for this type.
	 */
	public final void addTypeMapping(String oldTypeName, String newTypeName, String newNamespaceURI) {

		// addTypeMapping and addPropertyMapping write to schemaMapping directly, so getMapping
		// must have run before them or they throw NullPointerException.
		EClass newEClass = getEClass(newNamespaceURI, newTypeName);
		if (newEClass != null){
			// The old XML type name is always looked up in this handler's namespace, even when the
			// new type lives in another namespace.
			XMLInfo xmlInfo = createXMLInfoForClass(getNamespaceURI(), oldTypeName);
			schemaMapping.getEcoreToXMLInfo().put(newEClass, xmlInfo);
		}

		// Handles too
		String newHandleClassName = newTypeName + HANDLE;
		
		// The handle type is mapped separately: with old "Foo" and new "Bar", "FooHandle" maps to
		// "BarHandle" when that class exists.
		EClass newHandleEClass = getEClass(newNamespaceURI, newHandleClassName);
		if (newHandleEClass != null){
			String oldHandleClassName = oldTypeName + HANDLE;
			XMLInfo xmlInfo = createXMLInfoForClass(getNamespaceURI(), oldHandleClassName);
			schemaMapping.getEcoreToXMLInfo().put(newHandleEClass, xmlInfo);
		}

	}

	/**
	 * Adds a mapping between the new property of the given type and the
	 * old attribute name in the XML.
	 * 
	 * @param eClassName
	 * @param oldPropertyName
	 * @param newPropertyName
	 */
	public final void addPropertyMapping(String eClassName, String oldPropertyName,
			String newPropertyName) {

		EStructuralFeature newAttributeStructuralFeature = getStructuralFeature(getNamespaceURI(),
				eClassName, newPropertyName);

		if (newAttributeStructuralFeature != null){
			XMLInfo xmlInfo = createXMLInfoForAttribute(oldPropertyName);
			schemaMapping.getEcoreToXMLInfo().put(newAttributeStructuralFeature, xmlInfo);
		}

	}

	////////
	// importItem interaction
	////////

	public IStatus preImport() {
		// its a no-op ...
		return createOKStatus();
	}

	/**
	 * Allow this handler to filter out items that should not be imported.
	 * 
	 * @param itemNamespace
	 * @param itemLocalName
	 * @return true if the item should be imported 
	 */
	public boolean shouldImportItem(String itemNamespace, String itemLocalName)
			throws TeamRepositoryException {
		return true;
	}

	/**
	 * Allow this handler to filter out items that should not be imported.
	 * 
	 * @param itemNamespace
	 * @param itemLocalName
	 * @param preserveRootId Whether the root ID will be preserved on import
	 * @return true if the item should be imported 
	 */
	public boolean shouldImportItem(String itemNamespace,
			String itemLocalName, boolean preserveRootId)
			throws TeamRepositoryException {
		// The preserveRootId overloads delegate to the simpler variants, so a subclass can
		// override only the variant it needs.
		return shouldImportItem(itemNamespace, itemLocalName);
	}

	/**
	 * Handle extension items and deferred properties on unknown items.
	 * 
	 * @param unknownItem
	 * @param isCurrentNamespaceHandler
	 * @throws TeamRepositoryException
	 */
	public void handleUnknownItem(IDynamicItem unknownItem,
			boolean isCurrentNamespaceHandler)
			throws TeamRepositoryException {
		// nothing
	}

	/**
	 * Handle extension items and deferred properties on an item before saving the item.
	 * <br>
	 * The handler may pass back a different IItem to save instead of the IItem
	 * passed in.
	 * 
	 * @param currentItemValue which is the instance being saved
	 * @param isCurrentNamespaceHandler Whether the current namespace handler is running.
	 * @param unknownProperties Unknown properties found in oldValue that are to be preserved.
	 * @return The IItem to actually save.
	 */
	public IItem preSave(IItem currentItemValue,
			boolean isCurrentNamespaceHandler, IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
		return currentItemValue;
	}

	/**
	 * Handle extension items and deferred properties on an item before saving the item.
	 * <br>
	 * The handler may pass back a different IItem to save instead of the IItem
	 * passed in.
	 * 
	 * @param currentItemValue which is the instance being saved
	 * @param isCurrentNamespaceHandler Whether the current namespace handler is running.
	 * @param unknownProperties Unknown properties found in oldValue that are to be preserved.
	 * @param preserveRootId Whether the root ID should be preserved
	 * @return The IItem to actually save.
	 */
	public IItem preSave(IItem currentItemValue,
			boolean isCurrentNamespaceHandler,
			IUnknownProperties unknownProperties, boolean preserveRootId)
			throws TeamRepositoryException {
		return preSave(currentItemValue, isCurrentNamespaceHandler,
				unknownProperties);
	}

	/**
	 * Handle what to do before an item is about to be deleted.
	 * 
	 * @param handle The handle for the item to be deleted.
	 */
	public void preDelete(IDynamicItemHandle handle) throws TeamRepositoryException {
		//nothing
	}


	/**
	 * Handles any deferred saves needed to be run on extension items.
	 * 
	 * @param currentItemValue
	 * @param isCurrentNamespaceHandler
	 * @param deferredUnknownProperties
	 * @return The IItem to save.
	 */
	public IItem preDeferredSave(IItem currentItemValue,
			boolean isCurrentNamespaceHandler,
			IUnknownProperties deferredUnknownProperties)
			throws TeamRepositoryException {
		return currentItemValue;
	}

	/**
	 * Handles any deferred saves needed to be run on extension items.
	 * 
	 * @param currentItemValue
	 * @param isCurrentNamespaceHandler
	 * @param deferredUnknownProperties
	 * @param preserveRootId Whether root IDs should be preserved
	 * @return The IItem to save.
	 */
	public IItem preDeferredSave(IItem currentItemValue,
			boolean isCurrentNamespaceHandler,
			IUnknownProperties deferredUnknownProperties,
			boolean preserveRootId) throws TeamRepositoryException {
		return preDeferredSave(currentItemValue, isCurrentNamespaceHandler,
				deferredUnknownProperties);
	}

	/**
	* Run after all items have been imported.
	* 
	* @return Whether the post-import changes were okay.
	* 
	* @throws TeamRepositoryException
	*/
	public IStatus postImport() throws TeamRepositoryException {
		// its a no-op ..
		return createOKStatus();
	}

	/**
	 * Run after all items have been imported.
	 * 
	 * @param preserveRootId Whether root IDs should be preserved
	 * 
	 * @return Whether the post-import changes were okay.
	 * 
	 * @throws TeamRepositoryException
	 */
	public IStatus postImport(boolean preserveRootId)
			throws TeamRepositoryException {
		return postImport();
	}

	////////
	// migration helper methods
	////////

	/**
	 * Truncates a "large text" string to LARGE_SIZE bytes of UTF-8.
	 * 
	 * @param largeString A String to truncate.
	 * @return A String of at most LARGE_SIZE bytes in UTF-8, without a partial
	 * trailing character.
	 */
	protected final String truncateString(String largeString) {
		return truncateToDesiredSize(largeString, LARGE_SIZE);
	}

	/***
	 * Truncates a string to the given number of bytes of UTF-8.
	 * 
	 * @param largeString A String to truncate.
	 * @param desiredStringSize The size that the string should be truncated down to.
	 * @return A String of at most desiredStringSize bytes in UTF-8, without a partial
	 * trailing character.
	 */
	private String truncateToDesiredSize(String largeString, int desiredStringSize){
		// Size is measured in UTF-8 bytes, not in chars. Example: 300 two-byte characters are 600
		// bytes; with a limit of 250, the result is 125 characters.
		final Charset UTF8 = HttpUtil.CharsetEncoding.UTF8.toCharset();
		ByteBuffer bytes = UTF8.encode(largeString);

		// strings already shorter than the desired size are kept whole
		int copySize = (desiredStringSize > bytes.remaining() ? bytes.remaining() : desiredStringSize);
		// truncate always
		bytes.limit(copySize);
		// The byte count is an upper bound on the number of decoded chars, so the buffer never
		// overflows.
		CharBuffer chars = CharBuffer.allocate(bytes.remaining());
		// With IGNORE, a multi-byte character cut by the limit is dropped, so the result never
		// ends with a partial character.
		UTF8.newDecoder()
		.onMalformedInput(CodingErrorAction.IGNORE)
		.decode(bytes, chars, true);
		// limit the buffer to the decoded characters; this removes trailing nulls 
		int position = chars.position();
		chars.position(0);
		// Only the decoded chars are kept; the unused capacity of the buffer is not part of the
		// result.
		chars.limit(position);
		return chars.toString();
	}


	/**
	 * Truncates a "short text" string to SHORT_STRING bytes of UTF-8.
	 * 
	 * @param stringValue A String to truncate.
	 * @return A String of at most SHORT_STRING bytes in UTF-8, without a partial
	 * trailing character.
	 */
	protected final String truncateShortString(String stringValue) {
		return truncateToDesiredSize(stringValue, SHORT_STRING);
	}

	/**
	 * Fetch the contents of content.
	 * 
	 * @param content The IContent to fetch.
	 * @return The InputStream for the content.
	 * @throws IOException If the stream cannot be created.
	 */
	protected final InputStream fetchContent(IContent content)
			throws IOException {
		return MigrationContentManager.INSTANCE.fetchContent(content);
	}


	/**
	 * Given an IItem implementation, validate that its properties have valid
	 * values according to this namespace's constraints.
	 * 
	 * @param item The item to validate.
	 * @return true if the item is valid.
	 * @throws IllegalArgumentException if the item is null.
	 */
	protected final boolean isValidItem(IItem item) {
		if (item == null)
			throw new IllegalArgumentException(
					Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));
		// Validation only; the item is not changed.
		IStatus status = IItemValidator.INSTANCE.validateConstraints(item);
		// ok ...
		return status.isOK();
	}

	/**
	 * Given an IItem implementation, validate that its properties have valid
	 * values according to this namespace's constraints, and set the required
	 * properties that are reported as not set.
	 * 
	 * @param item The item to validate and set the required properties.
	 * @throws IllegalArgumentException if the item is null.
	 */
	protected final void validateAndSetRequiredItemProperties(IItem item) {
		if (item == null)
			throw new IllegalArgumentException(
					Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));
		IStatus status = IItemValidator.INSTANCE.validateConstraints(item);
		// Only MultiStatus children of type IPropertyConstraintErrorStatus are handled. A single
		// non-OK status is ignored.
		if (status.isOK())
			return;
		if (status instanceof MultiStatus) {
			MultiStatus multiStatus = (MultiStatus) status;
			for (IStatus childStatus : multiStatus.getChildren()) {
				if (childStatus instanceof IPropertyConstraintErrorStatus) {
					IPropertyConstraintErrorStatus propertyConstraintErrorStatus = (IPropertyConstraintErrorStatus) childStatus;
					handlePropertyConstraintErrorStatus(item,
							propertyConstraintErrorStatus);
				}
			}
			return;
		}
	}

	private void handlePropertyConstraintErrorStatus(IItem item,
			IPropertyConstraintErrorStatus propertyConstraintErrorStatus) {
		String[] propertyPath = propertyConstraintErrorStatus.getPropertyPath();
		int propertyConstraintErrorCode = propertyConstraintErrorStatus.getCode();
		// The index is 1-based: index i handles propertyPath[i-1].
		handlePropertyConstraintErrorStatus((EObject)item, 1,
				propertyPath, propertyConstraintErrorCode);
	}

	private void handlePropertyConstraintErrorStatus(EObject eObject,
			int index, String[] propertyPath, int propertyConstraintErrorCode) {
		String property = propertyPath[index - 1];
		EStructuralFeature feature = eObject.eClass().getEStructuralFeature(property);
		// For a many-valued feature, the rest of the path is applied to every element of the list,
		// and an empty list does nothing.
		if (feature.isMany()) {
			List values = (List)eObject.eGet(feature);
			for (Object childEObject : values) {
				handlePropertyConstraintErrorStatus((EObject)childEObject, index + 1, propertyPath, propertyConstraintErrorCode);
			}
			return;
		}
		// At the last path segment, the value is logged and then filled in by
		// setRequiredPropertyValue.
		if (index == propertyPath.length) {
			String message = NLS.bind(Messages.getServerString(NLS_REQUIRED_PROPERTY_NOT_SET), eObject.eClass().getName(), new Object[] {feature.getName()});
			logger.info(message);
			setRequiredPropertyValue(eObject, feature, propertyConstraintErrorCode);
			return;
		}
		// Intermediate single values are followed down the path; a null value here would fail on
		// the next level.
		EObject tempEObject = (EObject)eObject.eGet(feature);
		handlePropertyConstraintErrorStatus(tempEObject, index + 1, propertyPath, propertyConstraintErrorCode);
	}

	protected final void setPropertyValue(EObject eObject, EStructuralFeature feature, Object value) {
		eObject.eSet(feature, value);
	}

	/**
	 * Default does nothing; subclasses override it to supply values for required properties
	 * reported as unset.
	 */
	protected void setRequiredPropertyValue(EObject eObject, EStructuralFeature feature, int propertyConstraintErrorCode) {
	}

	/**
	 * Creates an OK status for this handler, using the namespace URI
	 * (or the class name) as the plug-in id.
	 * 
	 * @return A Status set to OK.
	 */
	protected IStatus createOKStatus() {
		String componentId = getNamespaceURI();
		// Falls back to the class name when no namespace URI is available, so the status always
		// has a plug-in id.
		if (componentId == null) {
			componentId = this.getClass().getName();
		}
		return new Status(IStatus.OK, componentId, "");
	}


	/**
	 * Set an IItem context to a context
	 * 
	 * @param item IItem to set the context on
	 * @param contextId Context ID to set
	 */
	protected void setContext(IItem item, UUID contextId) {
		item.setContextId(contextId);
	}

	/**
	 * Set public ContextId to the item
	 * 
	 * @param item IItem to set the context on
	 */
	protected void setPublicContext(IItem item) {
		setContext(item, IContext.PUBLIC);
	}

	/**
	 * Set application managed ContextId to the item.
	 * 
	 * @param item IItem to set the context on
	 */
	protected void setApplicationManagedContext(IItem item) {
		setContext(item, IContext.APPLICATION_MANAGED);
	}	

	/**
	 * Set unknown ContextId to the item
	 * 
	 * @param item IItem to set the context on
	 */
	protected void setUnknownContext(IItem item) {
		setContext(item, UNKNOWN_CONTEXT);
	}


	/**
	 * Returns true if an item type has Public Access Policy
	 * 
	 * @param itemType
	 */
	protected boolean hasPublicReadAccessPolicy(IItemType itemType) {
		return itemType.isPublic();
	}


	/**
	 * Returns true if an item type has Protected Access Policy
	 * 
	 * @param itemType
	 */
	protected boolean hasProtectedReadAccessPolicy(IItemType itemType) {
		return itemType.isProtected();
	}

	/**
	 * Returns true if an item type has AppManaged Access Policy
	 * 
	 * @param itemType
	 */
	protected boolean hasAppManagedReadAccessPolicy(IItemType itemType) {
		return itemType.isApplicationManaged();
	}


}
