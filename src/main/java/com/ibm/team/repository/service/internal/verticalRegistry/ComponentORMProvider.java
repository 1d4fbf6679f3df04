package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.Adoptions;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.DocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.FullORMappingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.QueryableDocumentMediatorService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.schemagen.IndexDescriptor;
import com.ibm.team.repository.service.internal.schemagen.TableCreationHelper;
import com.ibm.team.repository.service.internal.schemagen.util.ServerCodeGenUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Provides the {@link IMediatorService} instances for the {@link EClass}(es)
 * of a component package and computes the mapping of the package's item
 * types to tables.
 * <p>
 * The {@link #getMediatorService(EClass)} method returns the cached access
 * object for an {@link EClass}, creating it if necessary.
 * <p>
 * Clients may make the call to {@link #getSchemaMap()} to obtain the schema
 * mapping information, which is computed on first use from the package's
 * {@link EClass}(es).
 */
@SuppressWarnings("nls")
public class ComponentORMProvider implements IComponentMetadataProvider {

	private static final RdbFactory RDB_FACTORY = RdbFactory.eINSTANCE;

	private static final RdbmapFactory RDBMAP_FACTORY = RdbmapFactory.eINSTANCE;

	private static final RepositoryPackage REPO_PKG = RepositoryPackage.eINSTANCE;

	private static final EAttribute ITEM_ID_FEATURE = REPO_PKG
			.getItemHandle_ItemId();

	public static final EAttribute INTERNAL_ID_FEATURE = REPO_PKG
			.getHelper_InternalId();

	private static final List<EClass> AUDITABLE_ROOTS = new ArrayList<EClass>();

	private static final List<EClass> VERSIONABLE_ROOTS = new ArrayList<EClass>();

	private static final List<EClass> SIMPLE_ITEM_ROOTS = new ArrayList<EClass>();

	private static final EClass HELPER = REPO_PKG.getHelper();

	private static final Log LOG = LogFactory
			.getLog(ComponentORMProvider.class);

	private static final String PARENT_ID = "JZ_PARENT_ID";

	private static final String ROOT_ID = "JZ_ROOT_ID";

	private static final String POSITION = "JZ_POSITION";

	private static final String DISCRIMINATOR_BASE_NAME = "JZ_DISCRIMINATOR";

	private static final String JZ = "JZ_";

	private static final String DISCRIMINATOR = "_DISCRIMINATOR";

	private static final String DISCRIM_IDX = "_DISC_IDX";

	private static final String HANDLE_IDX = "_HNDL_IDX";

	private static final String _IDX = "_IDX";

	private final ConcurrentMap<EClass, IMediatorService> mediatorServices = new ConcurrentHashMap<EClass, IMediatorService>();

	private final boolean flushOnWrite = true;

	private final EPackage verticalPackage;

	/**
	 * Provides accessors for all of the code generation metadata that is
	 * available for this package.
	 */
	protected GenerationContext genContext;

	private SchemaMap schemaMap;

	protected IMappingService mappingService;

	protected IComponentMetadataProviderManagerService cmpms;

	private final Object generationLock = new Object();

	private final TableCreationHelper tableHelper;

	/**
	 * A way of constructing the hierarchies for root types depending on the
	 * setting of {@link GenerationContext#AUDITABLE},
	 * {@link GenerationContext#UNMANAGED_ITEM} or
	 * {@link GenerationContext#SIMPLEITEM}.
	 */
	static {
		// The root lists are filled once at class load and shared by all providers; they must be
		// complete before any mapping uses roots.contains.
		initializeRoots();
	}

	private static void initializeRoots() {
		/*
		 * Push the auditableHandle and auditable (and their super types)
		 */
		pushHierarchy(AUDITABLE_ROOTS, REPO_PKG.getAuditableHandle(), true);
		// Handle hierarchy is pushed first, so built-in handle features such as the item id are
		// mapped before the item's own features in mapBuiltinFeatures.
		pushHierarchy(AUDITABLE_ROOTS, REPO_PKG.getAuditable(), false);
		/*
		 * Push the UnmanangedItemHandle and UnmanangedItem (and their super
		 * types)
		 */
		pushHierarchy(VERSIONABLE_ROOTS, REPO_PKG.getUnmanagedItemHandle(),
				true);
		pushHierarchy(VERSIONABLE_ROOTS, REPO_PKG.getUnmanagedItem(), false);
		/*
		 * Push the simpleItemHandle and simpleItem (and their super types)
		 */
		pushHierarchy(SIMPLE_ITEM_ROOTS, REPO_PKG.getSimpleItemHandle(), true);
		pushHierarchy(SIMPLE_ITEM_ROOTS, REPO_PKG.getSimpleItem(), false);
	}

	/**
	 * Enter the {@link EClass}(es) starting at the top of the hierarchy going
	 * down to <code>eClass</code> in that order. By such a procedure, the root
	 * is the first element.
	 * 
	 * @param eClass
	 *            The starting type from which to push up to the root.
	 * @param roots
	 *            The list of EClasses whose root is <code>Item</code>.
	 * @param handle
	 *            True if classes of the handle hierarchy are to be included
	 *            only; false if classes of the corresponding hierarchy rooted at
	 *            <code>Item</code> are to be included.
	 */
	private static void pushHierarchy(List<EClass> roots, EClass eClass,
			boolean handle) {
		// The recursion stops at Item or ItemHandle, which are added last in their own call, so
		// each list starts with its root and ends with the class passed in.
		EClass root = handle ? REPO_PKG.getItemHandle() : REPO_PKG.getItem();
		if (eClass != root) {
			EList supertypes = eClass.getESuperTypes();
			EClass supertype = null;
			for (int i = 0; i < supertypes.size(); i++) {
				supertype = (EClass) supertypes.get(i);
				// Only supertypes on the same side (handle or non-handle) as the requested
				// hierarchy are followed, so the handle list never picks up Item types and vice
				// versa.
				if (isHandle(supertype) && handle) {
					pushHierarchy(roots, supertype, handle);
				} else if (!isHandle(supertype) && !handle) {
					pushHierarchy(roots, supertype, handle);
				}
			}
		}
		// Added after all supertypes were pushed, giving a top-down order; a supertype reachable
		// through two paths would be added twice.
		roots.add(eClass);
	}

	private static boolean isHandle(EClass eClass) {
		// A class counts as a handle only if it is an ItemHandle but not also an Item, since Item
		// types inherit from the handle hierarchy too.
		if (REPO_PKG.getItemHandle().isSuperTypeOf(eClass)
				&& !REPO_PKG.getItem().isSuperTypeOf(eClass)) {
			return true;
		}
		return false;
	}

	/**
	 * Construct a provider for the component with the given package namespace
	 * URI.
	 * 
	 * @param cmpms
	 * @param mappingService
	 * @param packageURI
	 */
	public ComponentORMProvider(IComponentMetadataProviderManagerService cmpms,
			IMappingService mappingService, String packageURI) {
		this(cmpms, mappingService, EPackage.Registry.INSTANCE
				.getEPackage(packageURI));
	}

	public ComponentORMProvider(IComponentMetadataProviderManagerService cmpms,
			IMappingService mappingService, EPackage epackage) {
		this.cmpms = cmpms;
		this.mappingService = mappingService;
		this.verticalPackage = epackage;
		this.genContext = cmpms.getGenerationContext(epackage.getName(),
				epackage.getNsURI());
		this.tableHelper = new TableCreationHelper(genContext);
	}

	public EPackage getEPackage() {
		return verticalPackage;
	}

	public IRepositoryInitializer getInitializer() {
		return null;
	}

	public String getComponentVersion() {
		String version = getModelVersion();
		return version;
	}

	/**
	 * Try to lookup the model version from the {@link EPackage} URI.
	 * 
	 * @return
	 */
	private String getModelVersion() {
		EPackage pkg = getEPackage();
		String modelUri = pkg.getNsURI();
		String version = ComponentRegistry.INSTANCE.getModelVersion(modelUri);
		return version;
	}

	/**
	 * Returns the one and only mediator service for the given class,
	 * creating it if necessary.
	 */
	public IMediatorService getMediatorService(EClass eClass) {
		// Fast path without locking: the concurrent map lets readers see a cached service without
		// contention.
		IMediatorService svc = mediatorServices.get(eClass);
		if (svc != null) {
			return svc;
		}
		/*
		 * Create the mediator and attempt to cache it once created.
		 */
		svc = this.createMediatorService(eClass);
		// A null from an overriding createMediatorService is passed through and never cached, so
		// the next call tries again.
		if (svc == null) {
			return null;
		}
		// putIfAbsent returns the earlier value when another thread won the race; that one is
		// returned so the cache holds one service per class.
		IMediatorService oldSvc = mediatorServices.putIfAbsent(eClass, svc);
		if (oldSvc != null) {
			return oldSvc;
		}
		return svc;
	}

	/**
	 * Returns the mediator service to read and write states for the supplied
	 * {@link EClass}; subclasses may override. The caching of the service is
	 * handled by {@link #getMediatorService(EClass)}, so no caching
	 * implementation should be performed here.
	 * 
	 * @param eClass
	 *            Specifies the type of the item being serviced by the
	 *            mediator.
	 * @return The service instance.
	 */
	protected IMediatorService createMediatorService(EClass eClass) {
		return createDocumentMediatorService(eClass);
	}

	/**
	 * Flushing on write is on unless disabled by property or the repository
	 * is being migrated.
	 * 
	 * @return
	 */
	private boolean isFlushOnWriteOn() {
		// Defaults to true when the property is absent.
		boolean state = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.flushOnWrite", true);
		if (state) {
			boolean migratingRepository = RepositoryServiceProperties.INSTANCE
					.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository");
			// Migration overrides the flush property: even with flushOnWrite set, a migrating
			// repository gets no flushing wrapper.
			if (migratingRepository) {
				return false;
			} else {
				return true;
			}
		}
		return state;
	}

	protected IMediatorService createDocumentMediatorService(EClass eClass) {
		IMediatorService svc;
		try {
			GenericDocumentMediatorService genericMediator = cmpms
					.getGenericMediatorService();
			// Unmanaged items get a plain document mediator with no table map, matching
			// mapItemTypes, which never maps unmanaged classes.
			if (genContext.isUnmanaged(eClass)) {
				svc = new DocumentMediatorService(cmpms.getDbProvider(),
						eClass, cmpms.getQueryRewriter(), genericMediator);
			} else {
				ItemTableMap map = mappingService.getTableMapForEClass(eClass);
				svc = new QueryableDocumentMediatorService(
						cmpms.getQueryRewriter(), genericMediator, map, eClass,
						cmpms.getDbProvider());
			}
			boolean flushOnWrite = isFlushOnWriteOn();
			if (flushOnWrite) {
				// Wrapping is decided per created service, so a property change only affects
				// services not yet cached.
				svc = new FlushingMediatorService(svc);
			}
			return svc;
		} catch (Exception ex) {
			// Any failure, checked or not, is rethrown unchecked so getMediatorService keeps a
			// checked-exception-free signature.
			throw new RuntimeException(ex);
		}
	}

	protected IMediatorService createObjectRelationalMediatorService(
			EClass eClass) {
		ItemTableMap map = mappingService.getTableMapForEClass(eClass);
		try {
			IMediatorService svc = new FullORMappingMediatorService(map,
					cmpms.getQueryRewriter(), cmpms.getDbProvider());
			// The full object-relational mediator is always wrapped, regardless of the
			// flushOnWrite and migration properties.
			svc = new FlushingMediatorService(svc);
			return svc;
		} catch (InternalRepositoryException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns the string value associated with the given property of the
	 * "teamPackage" annotation on this package or the nearest enclosing
	 * package that declares it.
	 * 
	 * @param propertyName
	 *            The name of the property.
	 * @return <code>null</code> when the property was not found.
	 */
	public String getTeamPackageStereoTypeProperty(String propertyName) {
		return getPackageStereoTypeProperty("teamPackage", propertyName);
	}

	private String getPackageStereoTypeProperty(String stereoType,
			String propertyName) {
		EPackage parent = this.verticalPackage;
		String result = null;
		// Walks outward through enclosing packages; the first non-empty value wins, so an empty
		// value on an inner package does not hide an outer one.
		do {
			EAnnotation ann = parent.getEAnnotation(stereoType);
			if (ann != null) {
				String value = (String) ann.getDetails().get(propertyName);
				if (value != null && value.length() > 0) {
					result = value;
					break;
				}
			}
			parent = parent.getESuperPackage();
		} while (parent != null);

		return result;
	}

	private String getClientPackagePrefix() {
		String clientPackagePrefix = getTeamPackageStereoTypeProperty("clientPackagePrefix");
		// Falls back to the package name when the annotation gives nothing; the same fallback
		// applies to the suffix below, so the result is never null.
		if (clientPackagePrefix == null || clientPackagePrefix.length() == 0) {
			clientPackagePrefix = verticalPackage.getName();
		}
		return clientPackagePrefix;
	}

	private String getClientPackageSuffix() {
		String clientPackagePrefix = getTeamPackageStereoTypeProperty("clientPackageSuffix");
		if (clientPackagePrefix == null || clientPackagePrefix.length() == 0) {
			clientPackagePrefix = verticalPackage.getName();
		}
		return clientPackagePrefix;
	}

	public String getJavaURI() {
		// Example: base "com.x", package "foo", suffix "client" gives "com/x/foo/client/" followed
		// by the valid Java type name built from the prefix and "Package".
		String generatedBasePackageName = getGeneratedClientPackageName()
				+ '.';
		generatedBasePackageName = generatedBasePackageName.replace('.', '/');

		String clientPackagePrefix = getClientPackagePrefix();
		String emfPackageName = ServerCodeGenUtilities.INSTANCE
				.asValidJavaTypeName(clientPackagePrefix) + "Package";

		return generatedBasePackageName + emfPackageName;
	}

	public String getGeneratedClientPackageName() {
		String clientBasePackageName = getTeamPackageStereoTypeProperty("clientBasePackage");
		// Without a clientBasePackage the name starts directly with the package name, with no
		// leading dot.
		if (clientBasePackageName == null) {
			clientBasePackageName = "";
		} else {
			clientBasePackageName += '.';
		}

		clientBasePackageName += verticalPackage.getName() + '.';
		String clientPackageSuffix = getClientPackageSuffix();
		// getClientPackageSuffix never returns null, so the suffix, or the package name as
		// fallback, is always appended.
		if (clientPackageSuffix != null) {
			clientBasePackageName += clientPackageSuffix;
		}
		return ServerCodeGenUtilities.INSTANCE
				.asValidJavaPackageName(clientBasePackageName);
	}

	/**
	 * Uses the {@link EClass}(es) in the package to produce the mapping
	 * information objects.
	 * <p>
	 * 1. Schema (whose name is derived from package name)
	 * <p>
	 * 2. Table maps for the item types in the package
	 * <p>
	 * 3. Custom tables added by subclasses
	 */
	private void doTopDownMapping() throws MappingException {
		/*
		 * Nothing to map for a package without classifiers
		 */

		if (verticalPackage.getEClassifiers().isEmpty()) {
			return;
		}

		// The schema map must exist first: createItemTableMap and createNewTable add into it.
		initSchemaMap();
		LOG.info(NLS.bind(
				"***Beginning mapping for package {0}***", //$NON-NLS-1$
				verticalPackage));
		mapItemTypes();
		LOG.info(NLS.bind(
				"***Finished mapping for package {0}***", //$NON-NLS-1$
				verticalPackage));
		// Runs after all item types are mapped, so subclasses adding custom tables can refer to
		// existing table maps.
		addCustomTables();
	}

	/**
	 * @throws MappingException
	 * 
	 */
	protected void addCustomTables() throws MappingException {

	}

	/**
	 * 
	 * @throws MappingException
	 */
	private void initSchemaMap() throws MappingException {
		SchemaMap map = RDBMAP_FACTORY.createSchemaMap();
		Schema schema = genContext.createSchema();
		map.setSchema(schema);
		map.setEPackage(getEPackage());
		this.schemaMap = map;
	}

	/**
	 * 
	 * @throws MappingException
	 */
	private void mapItemTypes() throws MappingException {
		EClassifier classifier = null;
		List classifiers = verticalPackage.getEClassifiers();
		for (int i = 0; i < classifiers.size(); i++) {
			classifier = (EClassifier) classifiers.get(i);
			if (!(classifier instanceof EClass)) {
				continue;
			}
			EClass clazz = (EClass) classifier;
			// Only managed item classes get tables; helpers and non-item classes are mapped only
			// through the references that reach them.
			if (genContext.isItem(clazz) && !genContext.isUnmanaged(clazz)) {
				mapItemType(clazz);
			}
		}
	}

	/**
	 * Allows subclasses to perform their own logic to detect if the table map
	 * has already been created or not. For top down mapping this is simply the
	 * table map from the {@link SchemaMap}.
	 * 
	 * @param itemClass
	 *            The class to check.
	 * @return Null when the item class has not been mapped yet.
	 */
	protected ItemTableMap getExistingTableMap(EClass itemClass) {
		return schemaMap.getTableMap(itemClass);
	}

	/**
	 * 
	 * @param itemClass
	 * @throws MappingException
	 */
	protected void mapItemType(EClass itemClass) throws MappingException {
		ItemTableMap existing = getExistingTableMap(itemClass);
		// Skips classes already mapped, for example when a subclass earlier pulled its superclass
		// into a shared table.
		if (existing == null) {
			doMapItemType(itemClass);
		}
	}

	/**
	 * 
	 * @param eClass
	 * @return
	 * @throws MappingException
	 */
	protected ItemTableMap doMapItemType(EClass eClass) throws MappingException {
		ItemKind itemKind = null;
		List<EClass> roots = null;
		// The order of checks decides the kind when a class would match more than one; auditable
		// wins, then unmanaged, then simple.
		if (genContext.isAuditable(eClass)) {
			itemKind = ItemKind.AUDITABLE_LITERAL;
			roots = AUDITABLE_ROOTS;
		} else if (genContext.isUnmanaged(eClass)) {
			itemKind = ItemKind.UNMANAGED_LITERAL;
			roots = VERSIONABLE_ROOTS;
		} else if (genContext.isSimple(eClass)) {
			itemKind = ItemKind.SIMPLE_LITERAL;
			roots = SIMPLE_ITEM_ROOTS;
		} else {
			throw new MappingException(
					NLS.bind(
							"Item subclasses should extend one of {0}, {1} or {2}: {3}", //$NON-NLS-1$
							GenerationContext.AUDITABLE.getName(),
							GenerationContext.SIMPLEITEM.getName(),
							GenerationContext.UNMANAGED_ITEM.getName(),
							eClass.getName()));
		}
		EClass supertype = genContext.getLogicalSupertype(eClass);
		return doMapItemHierarchy(null, supertype, eClass, itemKind, roots);
	}

	/**
	 * 
	 * @param tableMap
	 * @param superclass
	 * @param subclass
	 * @param kind
	 * @param roots
	 * @return
	 * @throws MappingException
	 */
	protected ItemTableMap doMapItemHierarchy(ItemTableMap tableMap,
			EClass superclass, EClass subclass, ItemKind kind, List<EClass> roots)
			throws MappingException {
		// Only the outermost call checks for an existing map; recursive calls pass null too, so an
		// already mapped superclass is reused rather than mapped twice.
		if (tableMap == null) {
			tableMap = getExistingTableMap(subclass);
			if (tableMap != null) {
				return tableMap;
			}
		}
		EClass grandParentType = null;
		// A class directly below a root type owns a table; the root hierarchy's built-in features
		// go into it before the class's own features.
		if (roots.contains(superclass)) {
			tableMap = createItemTableMap(subclass, kind);
			mapBuiltinFeatures(roots, tableMap);
			mapType(subclass, tableMap);
		} else {
			if (!(superclass.getEPackage().equals(subclass.getEPackage()))) {
				throw new MappingException(
						NLS.bind(
								"A the superclass ({0}) of ({1}) is not in the same package", //$NON-NLS-1$
								superclass.getName(), subclass.getName()));
			}
			// Only one level of user inheritance is allowed below a root type: the superclass's
			// supertype must itself be a root, otherwise mapping fails.
			grandParentType = genContext.getLogicalSupertype(superclass);
			if (!roots.contains(grandParentType)) {
				throw new MappingException(
						NLS.bind(
								"Item hierarchies are only allowed to be two levels below the root types: {0}", //$NON-NLS-1$
								subclass.getName()));
			}
			// Maps or fetches the superclass's table first, so the subclass's columns are added to
			// the superclass table as a contribution.
			tableMap = doMapItemHierarchy(tableMap, grandParentType, superclass,
					kind, roots);
			// The discriminator column is added only once, when the first subclass contribution is
			// about to be created.
			if (tableMap.getSubclassContributions().isEmpty()) {
				addInheritanceDiscriminatorColumn(tableMap);
			}
			SubclassContributionMap childMap = createSubclassContribution(
					tableMap, subclass);
			mapType(subclass, childMap);
		}
		return tableMap;
	}

	/**
	 * 
	 * @param tableMap
	 * @param subclass
	 * @return
	 */
	protected SubclassContributionMap createSubclassContribution(
			ItemTableMap tableMap, EClass subclass) {
		SubclassContributionMap child = RDBMAP_FACTORY
				.createSubclassContributionMap();
		child.setSubClass(subclass);
		tableMap.getSubclassContributions().add(child);
		return child;
	}

	/**
	 * 
	 * @param eClass
	 * @param kind
	 * @return
	 */
	protected ItemTableMap createItemTableMap(EClass eClass, ItemKind kind) {
		Table aTable = createNewTable(eClass.getName());
		ItemTableMap map = RDBMAP_FACTORY.createItemTableMap();
		schemaMap.getRoots().add(map);
		map.setItemClass(eClass);
		map.setTable(aTable);
		// Item tables are depth 1; child tables for many-valued features add one per level, and
		// depth decides whether a root-id column is needed.
		map.setDepth(1);
		map.setKind(kind);
		return map;
	}

	/**
	 * 
	 * @param featureMap
	 * @param attr
	 * @return
	 */
	protected String getDesiredNameForAttributeColumn(FeatureMap featureMap,
			EAttribute attr) {
		TableMap owningTable = featureMap.getTableMap();
		String owningTablePath = owningTable.computeFeaturePath();
		String featurePath = featureMap.computeFeaturePath();
		// Removes the owning table's path and the dot from the front of the feature path. Example:
		// table path "Task", feature path "Task.owner.name" gives column name "owner.name".
		if (featurePath.startsWith(owningTablePath + '.')) {
			featurePath = featurePath.substring(owningTablePath.length() + 1);
		}
		return featurePath;
	}

	protected FeatureKind getFeatureKind(EReference ref) {
		boolean isItemRef = genContext.isItemOrHandle(ref);
		if (isItemRef) {
			if (genContext.isBuiltInItemType(ref)) {
				return FeatureKind.ITEM_BUILTIN_LITERAL;
			} else if (genContext.hasSubclassesInSamePackage(ItemUtil
					.getTargetClassIfFacade(ref))) {
				return FeatureKind.ITEM_HIERARCHY_LITERAL;
			} else {
				return FeatureKind.ITEM_LITERAL;
			}
		}
		// Not an item reference, so the target is treated as a helper type.
		if (genContext.hasSubclassesInSamePackage(ItemUtil
				.getTargetClassIfFacade(ref))) {
			return FeatureKind.HELPER_HIERARCHY_LITERAL;
		} else {
			return FeatureKind.HELPER_LITERAL;
		}
	}

	/**
	 * 
	 * @param ref
	 * @param parentMap
	 * @return
	 * @throws MappingException
	 */
	protected MultivaluedFeatureMap createMultiValuedFeatureMap(EReference ref,
			AbstractORMap parentMap) throws MappingException {
		FeatureKind kind = getFeatureKind(ref);
		return createMultiValuedFeatureMap(ref, parentMap, kind);
	}

	/**
	 * 
	 * @param attr
	 * @param parentMap
	 * @return
	 * @throws MappingException
	 */
	protected MultivaluedFeatureMap createMultiValuedFeatureMap(
			EAttribute attr, AbstractORMap parentMap) throws MappingException {
		return createMultiValuedFeatureMap(attr, parentMap,
				FeatureKind.ATTRIBUTE_LITERAL);
	}

	/**
	 * 
	 * @param feature
	 * @param parentMap
	 * @param kind
	 * @return
	 * @throws MappingException
	 */
	protected MultivaluedFeatureMap createMultiValuedFeatureMap(
			EStructuralFeature feature, AbstractORMap parentMap, FeatureKind kind)
			throws MappingException {
		MultivaluedFeatureMap featureMap = RDBMAP_FACTORY
				.createMultivaluedFeatureMap();
		featureMap.setFeature(feature);
		featureMap.setKind(kind);
		// The feature map is attached to its parent before the child table is created, because the
		// child table's depth and path are computed through the parent.
		parentMap.getFeatureMaps().add(featureMap);
		createChildTableMap(parentMap, featureMap);
		return featureMap;
	}

	/**
	 * 
	 * @param baseName
	 * @return
	 */
	protected Table createNewTable(String baseName) {
		Table table = RDB_FACTORY.createTable();
		schemaMap.getSchema().getTables().add(table);
		String uniqueName = genContext.asValidTableName(baseName);
		table.setLogicalName(baseName);
		table.setDbName(uniqueName);
		return table;
	}

	/**
	 * Creates the child table for the many-valued feature, named after the
	 * feature path, one level deeper than the parent's table.
	 * 
	 * @param parentMap
	 * @param featureMap
	 * @return
	 */
	protected ChildTableMap primCreateChildTableMap(AbstractORMap parentMap,
			MultivaluedFeatureMap featureMap) {
		Table childTable = createNewTable(featureMap.computeFeaturePath());
		ChildTableMap childTableMap = RDBMAP_FACTORY.createChildTableMap();
		childTableMap.setTable(childTable);
		// Example: a many-valued feature on an item table (depth 1) gets a child table of depth 2;
		// one nested inside that gets depth 3.
		childTableMap.setDepth(parentMap.getTableMap().getDepth() + 1);
		featureMap.setChildTableMap(childTableMap);
		return childTableMap;
	}

	/**
	 * 
	 * @param parentMap
	 * @param featureMap
	 * @return
	 * @throws MappingException
	 */
	protected ChildTableMap createChildTableMap(AbstractORMap parentMap,
			MultivaluedFeatureMap featureMap) throws MappingException {
		ChildTableMap childTableMap = primCreateChildTableMap(parentMap, featureMap);
		addSystemColumns(childTableMap, parentMap.getTableMap());
		return childTableMap;
	}

	/**
	 * 
	 * @param parentMap
	 * @param childMap
	 */
	protected void createRelationship(AbstractORMap parentMap,
			MultivaluedFeatureMap childMap) {
		TableMap parentTableMap = parentMap.getTableMap();
		ChildTableMap childTableMap = childMap.getChildTableMap();
		List parentColumns = null;

		// A child table under a helper feature links to the helper's internal id column, not to
		// the parent table's primary key.
		if (parentMap instanceof FeatureMap
				&& ((FeatureMap) parentMap).isHelperRef()) {
			parentColumns = parentMap.getFeatureMap(
					RepositoryPackage.eINSTANCE.getHelper_InternalId())
					.getColumnMaps();
		} else {
			parentColumns = parentTableMap.getPrimaryKeyColumns();
		}
		Relationship relationship = RDBMAP_FACTORY.createRelationship();
		childMap.setOwningRelationship(relationship);
		relationship.setParent(parentTableMap);
		relationship.getParentColumns().addAll(parentColumns);
		relationship.setChild(childTableMap);
		// The child side is always the single parent-key column added by addSystemColumns, so the
		// parent side is expected to hold one matching key column.
		relationship.getChildColumns().add(childTableMap.getParentKeyColumn());
	}

	/**
	 * 
	 * @param childTableMap
	 * @param parentTableMap
	 * @throws MappingException
	 */
	protected void addSystemColumns(ChildTableMap childTableMap,
			TableMap parentTableMap) throws MappingException {
		addParentIDColumn(childTableMap);
		// Tables at depth 3 or more also hold the root item id, since their parent key points at
		// another child table, not the item.
		if (childTableMap.getDepth() > 2) {
			addRootIDColumn(childTableMap);
		}
		// The position column and its unique index on (parent key, position) are only added when a
		// subclass enables ordering.
		if (shouldPersistPosition(childTableMap)) {
			addPositionColumn(childTableMap);
			addIndex(childTableMap, new ColumnMap[] {
					childTableMap.getParentKeyColumn(),
					childTableMap.getPositionColumn() }, "POSITION_INDX", true);
		}
	}

	/**
	 * Indicates if the child table map should persist ordering information.
	 * Returns false by default; however, clients may subclass this method with
	 * generation time metadata to suit their needs.
	 * 
	 * @param childTableMap
	 * @return
	 */
	protected boolean shouldPersistPosition(ChildTableMap childTableMap) {
		return false;
	}

	/**
	 * 
	 * @param ownerMap
	 * @throws MappingException
	 */
	protected void addParentIDColumn(AbstractORMap ownerMap)
			throws MappingException {
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap,
				DataTypeMapper.UUID, PARENT_ID, false);
		discrimColMap.setKind(ColumnKind.PARENT_KEY_LITERAL);
	}

	/**
	 * 
	 * @param ownerMap
	 * @throws MappingException
	 */
	protected void addRootIDColumn(ChildTableMap ownerMap)
			throws MappingException {
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap,
				DataTypeMapper.UUID, ROOT_ID, false);
		discrimColMap.setKind(ColumnKind.ROOT_KEY_LITERAL);
	}

	/**
	 * 
	 * @param ownerMap
	 * @throws MappingException
	 */
	protected void addPositionColumn(ChildTableMap ownerMap)
			throws MappingException {
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, EcorePackage.eINSTANCE.getEInt(),
				POSITION, false);
		discrimColMap.setKind(ColumnKind.POSITION_LITERAL);
	}

	/**
	 * Returns the column that holds the {@link ItemHandle#getItemId()} value
	 * identifying the referenced item.
	 * 
	 * @param ownerMap
	 * @param ref
	 * @return
	 */
	protected ColumnMap getTargetIdColumnForReference(AbstractORMap ownerMap,
			EReference ref) {
		FeatureMap featureMap = ownerMap.getFeatureMap(ref);
		return getAttributeColumn(featureMap, ITEM_ID_FEATURE);
	}

	/**
	 * Returns the AttributeColumnMap that corresponds the the feature with
	 * <code>keyAttr</code>.
	 * 
	 * @param ownerMap
	 * @param keyAttr
	 * @return
	 */
	protected ColumnMap getAttributeColumn(AbstractORMap ownerMap,
			EAttribute keyAttr) {
		FeatureMap featureMap = ownerMap.getFeatureMap(keyAttr);
		ColumnMap colMap = featureMap.getFirstAttributeColumn();
		return colMap;
	}

	/**
	 * Add the {@link ItemHandle#getItemId()} that corresponds the the
	 * tablemap's item class.
	 * 
	 * @param tableMap
	 */
	protected void addPrimaryKey(ItemTableMap tableMap) {
		ColumnMap colMap = getAttributeColumn(tableMap, ITEM_ID_FEATURE);
		addPrimaryKey(tableMap, new ColumnMap[] { colMap });
	}

	/**
	 * 
	 * @param table
	 * @param columns
	 */
	protected void addPrimaryKey(Table table, Column... columns) {
		tableHelper.addPrimaryKey(table, columns);
	}

	/**
	 * Create and add a primary key to the given table.
	 * 
	 * @param tableMap
	 * @param colMaps
	 */
	protected void addPrimaryKey(TableMap tableMap, ColumnMap[] colMaps) {
		Column[] cols = new Column[colMaps.length];
		for (int i = 0; i < cols.length; i++) {
			// Fails fast on a column map without a column, which would otherwise give a key with
			// null members.
			if (colMaps[i].getColumn() == null) {
				throw new IllegalStateException("Column should not be null");
			}
			cols[i] = colMaps[i].getColumn();
		}
		addPrimaryKey(tableMap.getTable(), cols);
	}

	/**
	 * Add the {@link Helper#getInternalId()} key to the given table map
	 * 
	 * @param tableMap
	 */
	protected void addPrimaryKeyForHelper(ChildTableMap tableMap) {
		ColumnMap colMap = getAttributeColumn(tableMap.getFeatureMap(),
				INTERNAL_ID_FEATURE);
		addPrimaryKey(tableMap, new ColumnMap[] { colMap });
	}

	/**
	 * Add the PK on the parent key and {@link ItemHandle#getItemId()}
	 * columns to the given table map.
	 * 
	 * @param tableMap
	 */
	protected void addPrimaryKeyForHandle(ChildTableMap tableMap) {
		ColumnMap parentKey = tableMap.getParentKeyColumn();
		ColumnMap childKey = getAttributeColumn(tableMap.getFeatureMap(),
				ITEM_ID_FEATURE);
		addPrimaryKey(tableMap, new ColumnMap[] { parentKey, childKey });
	}

	/**
	 * 
	 * @param ownerMap
	 * @throws MappingException
	 */
	protected void addInheritanceDiscriminatorColumn(AbstractORMap ownerMap)
			throws MappingException {
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, EcorePackage.eINSTANCE.getEInt(),
				DISCRIMINATOR_BASE_NAME, ownerMap.isInlined());
		discrimColMap.setKind(ColumnKind.INHERITANCE_DISCRIMINATOR_LITERAL);
	}

	/**
	 * 
	 * @param ownerMap
	 * @throws MappingException
	 */
	protected void addReferenceDiscriminatorColumn(FeatureMap ownerMap)
			throws MappingException {
		String discrimName = null;
		// A many-valued reference has its own child table, so a fixed name is enough; a
		// single-valued one lives in the owner's table and needs the feature name to stay
		// distinct. Example: feature "owner" gives "JZ_owner_DISCRIMINATOR".
		if (ownerMap.isMany()) {
			discrimName = DISCRIMINATOR_BASE_NAME;
		} else {
			discrimName = new StringBuilder().append(JZ)
					.append(ownerMap.getFeature().getName())
					.append(DISCRIMINATOR).toString();
		}
		boolean nullable = getIsNullableNecessary(ownerMap, null);
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, EcorePackage.eINSTANCE.getEInt(),
				discrimName, nullable);
		discrimColMap
				.setKind(ColumnKind.REFERENCE_TARGET_DISCRIMINATOR_LITERAL);
	}

	/**
	 * 
	 * @param roots
	 * @param tableMap
	 * @throws MappingException
	 */
	protected void mapBuiltinFeatures(List<EClass> roots, ItemTableMap tableMap)
			throws MappingException {
		// Adds the item-id primary key again on every root class in the list; the item-id feature
		// map must already exist from the handle part of the list.
		for (EClass builtInType : roots) {
			mapType(builtInType, tableMap);
			addPrimaryKey(tableMap);
		}
	}

	/**
	 * 
	 * @param eClass
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void mapType(EClass eClass, AbstractORMap parentMap)
			throws MappingException {
		try {
			mapFeatures(eClass, parentMap);
			addDeclaredIndices(eClass, parentMap);
			addCustomIndices(eClass, parentMap);
		} catch (MappingException exp) {
			String msg = NLS.bind(
					"Mapping the \"{0}\" type failed", //$NON-NLS-1$
					eClass.getName());
			throw new MappingException(msg, exp);
		}
	}

	/**
	 * 
	 * @param eClass
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void mapFeatures(EClass eClass, AbstractORMap parentMap)
			throws MappingException {
		List features = eClass.getEStructuralFeatures();
		mapFeatures(parentMap, features);
	}

	/**
	 * 
	 * @param parentMap
	 * @param features
	 * @throws MappingException
	 */
	protected void mapFeatures(AbstractORMap parentMap, List features)
			throws MappingException {
		EStructuralFeature feature = null;
		for (int i = 0; i < features.size(); i++) {
			feature = (EStructuralFeature) features.get(i);
			mapFeature(feature, parentMap);
		}
	}

	/**
	 * Add the sub-features for helpers in both the many-valued and single-valued
	 * cases.
	 * 
	 * @param helperClass
	 * @param childMap
	 * @throws MappingException
	 */
	protected void mapHelperFeatures(EClass helperClass, FeatureMap childMap)
			throws MappingException {
		EList list = helperClass.getESuperTypes();
		// Only direct supertypes are checked; a helper reaching Helper through an intermediate
		// class is rejected.
		if (!list.contains(RepositoryPackage.eINSTANCE.getHelper())) {
			throw new MappingException(NLS.bind(
					"All helper classes must have Helper as a supertype: \"{0}\" at \"{1}\"", //$NON-NLS-1$
					helperClass.getName(), //$NON-NLS-1$
					childMap.computeFeaturePath()));
		}

		if (genContext.hasSubclassesInSamePackage(helperClass)) {
			throw new MappingException(NLS.bind(
					"Inheritance is not supported in helper types:  \"{0}\" at \"{1}\"", //$NON-NLS-1$
					helperClass.getName(), //$NON-NLS-1$
					childMap.computeFeaturePath()));
		}

		verifyNoCircularReferences(helperClass, childMap);
		// Helper built-in features, including the internal id, are mapped before the primary key
		// is built on the internal id and before the helper's own features.
		mapType(HELPER, childMap);
		if (childMap.isMany()) {
			addPrimaryKeyForHelper(((MultivaluedFeatureMap) childMap)
					.getChildTableMap());
		}
		mapType(helperClass, childMap);
	}

	/**
	 * @param helperClass
	 * @param childMap
	 * @throws MappingException
	 */
	private void verifyNoCircularReferences(EClass helperClass,
			FeatureMap childMap) throws MappingException {
		/*
		 * walk up the path to the root of the item looking for an recursive
		 * reference loop
		 */
		AbstractORMap parent = childMap.getParent();
		// Walks up only through feature maps; reaching a table or item map ends the search.
		while (parent != null) {
			if (parent instanceof FeatureMap) {
				FeatureMap parentFeatureMap = (FeatureMap) parent;
				EStructuralFeature feature = parentFeatureMap.getFeature();
				if (feature instanceof EReference) {
					if (ItemUtil.getTargetClassIfFacade((EReference) feature)
							.equals(helperClass)) {
						throw new MappingException(
								NLS.bind(
										"A recursive helper reference was detected: {0}", //$NON-NLS-1$
										childMap.computeFeaturePath()));
					}
				}
				parent = parentFeatureMap.getParent();
			} else {
				parent = null;
			}
		}
	}

	/**
	 * 
	 * @param reference
	 * @param childMap
	 * @param isItemRef
	 * @throws MappingException
	 */
	protected void mapFeatures(EReference reference, FeatureMap childMap,
			boolean isItemRef) throws MappingException {
		if (isItemRef) {
			mapHandleFeatures(childMap);
		} else {
			EClass helperClass = ItemUtil.getTargetClassIfFacade(reference);
			mapHelperFeatures(helperClass, childMap);
		}
	}

	/**
	 * Map the {@link ItemHandle} feature and if the reference is subclassable
	 * then it's a polymorphic reference and a discriminator column is added.
	 * 
	 * @param childMap
	 * @throws MappingException
	 */
	protected void mapHandleFeatures(FeatureMap childMap)
			throws MappingException {
		mapAttribute(ITEM_ID_FEATURE, childMap);
		// Subclassable targets need a discriminator to tell which item type a stored id refers to.
		boolean usesDiscrimintor = genContext.isSubclassable((EReference) childMap.getFeature());
		if (usesDiscrimintor) {
			addReferenceDiscriminatorColumn(childMap);
			if (isQueryable(childMap.getFeature(), childMap)) {
				addDiscrimintatorIndexForHandle(childMap);
			}
		}
		// A many-valued handle table is keyed on (parent key, item id), so the same target twice
		// under one parent violates the key; validate warns about non-unique references for that
		// reason.
		if (childMap.isMany()) {
			addPrimaryKeyForHandle(((MultivaluedFeatureMap) childMap)
					.getChildTableMap());

			/*
			 * add an index starting with the handle id column to prevent a table
			 * scan when looking for parent keys in a quick transfer.
			 */
			addChildIdIndex(((MultivaluedFeatureMap) childMap).getChildTableMap());
		}
	}

	/**
	 * @param tableMap
	 */
	protected void addChildIdIndex(ChildTableMap tableMap) {
		ColumnMap parentKey = tableMap.getParentKeyColumn();
		ColumnMap childKey = getAttributeColumn(tableMap.getFeatureMap(),
				ITEM_ID_FEATURE);
		String baseName = tableMap.getDbName() + HANDLE_IDX;
		// The item id leads, reversing the primary key's order, so lookups by target id can use
		// the index.
		addIndex(tableMap, new ColumnMap[] { childKey, parentKey }, baseName,
				false /* not unique */);
	}

	/**
	 * Adds a non-unique index to the root key column or those child tables
	 * nested 2 (or more) levels deep.
	 * 
	 * @param childMap
	 *            The child table to create the index on.
	 */
	protected void addRootKeyIndex(ChildTableMap childMap) {
		if (childMap.getDepth() > 2) {
			ColumnMap rootKey = childMap.getRootKeyColumn();
			addIndex(childMap, rootKey, false);
		}
	}

	/**
	 * Add a index for child maps for helper features.
	 * 
	 * @param childMap
	 */
	protected void addParentKeyIndex(ChildTableMap childMap) {
		if (childMap.getFeatureMap().isHelperRef()) {
			ColumnMap parentKey = childMap.getParentKeyColumn();
			addIndex(childMap, parentKey, false);
		}
	}

	/**
	 * Generates a normalized default name for and index.
	 * 
	 * @param tableMap
	 * @param aCol
	 * @return
	 */
	protected String generateIndexBaseName(TableMap tableMap, ColumnMap aCol) {
		StringBuilder builder = new StringBuilder();
		builder.append(tableMap.getDbName());
		builder.append('_');
		builder.append(aCol.getDbName());
		builder.append(_IDX);
		String baseName = builder.toString();
		return baseName;
	}

	/**
	 * 
	 * @param childMap
	 */
	protected void addDiscrimintatorIndexForHandle(FeatureMap childMap) {
		ColumnMap discrim = childMap.getReferenceDiscriminatorColumn();
		String baseName = null;
		TableMap tableMap = childMap.getTableMap();
		if (childMap.isMany()) {
			StringBuilder builder = new StringBuilder();
			builder.append(tableMap.getDbName());
			builder.append(DISCRIM_IDX);
			baseName = builder.toString();
		} else {
			// Single-valued discriminators share the owner's table, so the name includes the
			// column name to stay distinct.
			baseName = generateIndexBaseName(tableMap, discrim);
		}
		addIndex(tableMap, new ColumnMap[] { discrim }, baseName, false);
	}

	/**
	 * 
	 * @param tableMap
	 * @param col
	 */
	protected void addIndex(TableMap tableMap, ColumnMap col, boolean unique) {
		String baseName = generateIndexBaseName(tableMap, col);
		addIndex(tableMap, new ColumnMap[] { col }, baseName, unique);
	}

	/**
	 * 
	 * @param parentMap
	 * @param isUnique
	 * @param qpCol
	 * @throws MappingException
	 */
	protected void addIndexForQueryableAttribute(AbstractORMap parentMap,
			boolean isUnique, ColumnMap qpCol) throws MappingException {
		String baseName = generateIndexBaseName(parentMap.getTableMap(), qpCol);

		// A unique index is only allowed on columns present in every row of the table; the
		// message's placeholder is left unbound.
		if (isUnique && !(parentMap.isRequiredInTable())) {
			throw new MappingException(
					"The feature {0} is not supported because unique attributes on subclasses are not supported yet");
		}
		addIndexForQueryableProperty(parentMap, isUnique, qpCol, baseName);
	}

	/**
	 * @param parentMap
	 * @param isUnique
	 * @param qpCol
	 * @param baseName
	 */
	protected void addIndexForQueryableProperty(AbstractORMap parentMap,
			boolean isUnique, ColumnMap qpCol, String baseName) {
		TableMap tblMap = parentMap.getTableMap();
		ColumnMap[] cols = null;
		// In a helper collection uniqueness is per parent, so the parent key leads the unique
		// index.
		if (isUnique && tblMap.isHelperCollection()) {
			ColumnMap parentKey = ((ChildTableMap) tblMap).getParentKeyColumn();
			cols = new ColumnMap[] { parentKey, qpCol };
		} else {
			cols = new ColumnMap[] { qpCol };
		}

		addIndex(parentMap.getTableMap(), cols, baseName, isUnique);
	}

	/**
	 * 
	 * @param childMap
	 * @param unique
	 */
	protected void addIndexForQueryableReference(FeatureMap childMap,
			boolean unique) {
		FeatureMap idMap = childMap.getFeatureMap(ITEM_ID_FEATURE);
		ColumnMap fkMap = idMap.getFirstAttributeColumn();
		String baseName = generateIndexBaseName(childMap.getTableMap(), fkMap);
		addIndexForQueryableProperty(childMap, unique, fkMap, baseName);
	}

	/**
	 * 
	 * @param eClass
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void addDeclaredIndices(EClass eClass, AbstractORMap parentMap)
			throws MappingException {
		IndexDescriptor[] descriptors = genContext.getDeclaredIndices(eClass);
		if (descriptors == null || descriptors.length == 0) {
			return;
		}
		for (int i = 0; i < descriptors.length; i++) {
			addDeclaredIndex(descriptors[i], eClass, parentMap);
		}
	}

	/**
	 * <p>
	 * <b>Note:</b> This method is not part of the public API.
	 * </p>
	 * 
	 * @param eClass
	 * @param parentMap
	 */
	protected void addCustomIndices(EClass eClass, AbstractORMap parentMap) {

	}

	/**
	 * 
	 * @param parentMap
	 * @param features
	 * @param baseName
	 * @param unique
	 */
	protected void addCustomIndex(AbstractORMap parentMap,
			EStructuralFeature[] features, String baseName, boolean unique) {
		FeatureMap featureMap = null;
		List<ColumnMap> allCols = new ArrayList<ColumnMap>(features.length);
		for (EStructuralFeature feature : features) {
			featureMap = parentMap.getFeatureMap(feature);
			collectColumnsForIndexableFeature(featureMap, parentMap, allCols);
		}
		ColumnMap[] indexedCols = allCols.toArray(new ColumnMap[allCols.size()]);
		addIndex(parentMap.getTableMap(), indexedCols, baseName, unique);
	}

	/**
	 * 
	 * @param descriptor
	 * @param eClass
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void addDeclaredIndex(IndexDescriptor descriptor, EClass eClass,
			AbstractORMap parentMap) throws MappingException {
		List<String> colNames = descriptor.getColumns();
		FeatureMap featureMap = null;
		List<ColumnMap> allCols = new ArrayList<ColumnMap>(colNames.size());
		for (String name : colNames) {
			featureMap = findMapForIndexableFeature(name, eClass, parentMap);
			collectColumnsForIndexableFeature(featureMap, parentMap, allCols);
		}
		ColumnMap[] indexedCols = allCols.toArray(new ColumnMap[allCols.size()]);
		addIndex(parentMap.getTableMap(), indexedCols, descriptor.getName(),
				descriptor.isUnique());
	}

	/**
	 * 
	 * @param featureMap
	 * @param parentMap
	 * @param columnMaps
	 */
	protected void collectColumnsForIndexableFeature(FeatureMap featureMap,
			AbstractORMap parentMap, List<ColumnMap> columnMaps) {
		// An item reference has no columns of its own; its columns sit on child feature maps such
		// as the item id and discriminator.
		if (featureMap.isItemRef()) {// need to go get all child columns
			List childMaps = featureMap.getFeatureMaps();
			FeatureMap childMap = null;
			for (int i = 0; i < childMaps.size(); i++) {
				childMap = (FeatureMap) childMaps.get(i);
				columnMaps.addAll(childMap.getColumnMaps());
				;
			}
		} else {
			columnMaps.addAll(featureMap.getColumnMaps());
		}
	}

	/**
	 * 
	 * @param name
	 * @param eClass
	 * @param parentMap
	 * @return
	 * @throws MappingException
	 */
	protected FeatureMap findMapForIndexableFeature(String name, EClass eClass,
			AbstractORMap parentMap) throws MappingException {
		EStructuralFeature feature = eClass.getEStructuralFeature(name);
		if (feature == null) {
			throw new MappingException(
					NLS.bind(
							"Feature for indexable column not found: {0}", NLS.bind("{0}#{1}", eClass.getName(), name)));
		}
		if (feature.isMany()) {
			throw new MappingException(
					NLS.bind(
							"Invalid many valued feature referenced in index: {0}", getFeatureMessageLabel(eClass, feature)));
		}
		if (!shouldMapFeature(feature)) {
			throw new MappingException(
					NLS.bind(
							"Invalid non-persistent feature referenced in index: {0}", getFeatureMessageLabel(eClass, feature)));
		}
		FeatureMap result = parentMap.getFeatureMap(feature);
		if (result == null) {
			throw new MappingException(
					NLS.bind(
							"The indexable feature did not get mapped: {0}", getFeatureMessageLabel(eClass, feature)));
		}
		if (result.isHelperRef()) {
			throw new MappingException(
					NLS.bind(
							"Invalid helper reference in index: {0}", getFeatureMessageLabel(eClass, feature)));
		}
		return result;
	}

	/**
	 * 
	 * @param table
	 * @param cols
	 * @param baseName
	 * @param unique
	 */
	protected void addIndex(Table table, Column[] cols, String baseName,
			boolean unique) {
		tableHelper.addIndex(table, cols, baseName, unique);
	}

	/**
	 * attach an index to the {@link TableMap}'s corresponding {@link Table}
	 * 
	 * @param tableMap
	 * @param colMaps
	 * @param baseName
	 * @param unique
	 */
	protected void addIndex(TableMap tableMap, ColumnMap[] colMaps,
			String baseName, boolean unique) {
		// A null name falls back to the table's database name.
		if (baseName == null) {
			baseName = tableMap.getDbName();
		}
		Column[] cols = new Column[colMaps.length];
		for (int i = 0; i < cols.length; i++) {
			if (colMaps[i] == null || colMaps[i].getColumn() == null) {
				throw new IllegalStateException("Column should not be null");
			}
			cols[i] = colMaps[i].getColumn();
		}
		addIndex(tableMap.getTable(), cols, baseName, unique);
	}

	/**
	 * Dispatches the mapping of the single feature.
	 * <p>
	 * Attributes are mapped into a column.
	 * <p>
	 * References are mapped into 1) logical column if single-valued or 2) a
	 * relationship to a table if many-valued
	 * 
	 * @param feature
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void mapFeature(EStructuralFeature feature, AbstractORMap parentMap)
			throws MappingException {
		// State extension features are skipped for item types that do not allow them; a parent
		// whose table map is not an ItemTableMap fails the cast in allowsStateExtensions.
		if (ItemUtil.isStateExtensionsFeature(feature) &&
				!allowsStateExtensions(parentMap)) {
			return;
		}
		if (!shouldMapFeature(feature)) {
			return;
		}
		if (feature instanceof EAttribute) {
			mapAttribute((EAttribute) feature, parentMap);
		} else {
			mapReference((EReference) feature, parentMap);
		}
	}

	/**
	 * Subclasses of this provider may override this method to control the
	 * selection of structural features from an {@link EClass} that will be
	 * mapped to DB tables and columns. Any feature that is transient or
	 * derived is never mapped; other features are mapped when
	 * {@link GenerationContext#isQueryable(EStructuralFeature)} says so.
	 * 
	 * @param feature
	 *            A feature to map into the persistence implementation.
	 * @return True if the feature should be mapped.
	 */
	protected boolean shouldMapFeature(EStructuralFeature feature) {
		if (!feature.isTransient() && !feature.isDerived()) {
			return genContext.isQueryable(feature);
		}
		return false;
	}

	/**
	 * Sets the db, jdbc types
	 * 
	 * @param column
	 * @param type
	 * @throws MappingException
	 */
	protected void setColumnTypes(Column column, EDataType type)
			throws MappingException {
		String dbType = genContext.getMapper().getColumnType(type);
		if (dbType == null) {
			throw new MappingException(
					NLS.bind(
							"Unable to map type to DB type: {0}", //$NON-NLS-1$
							type.getName()));
		}
		column.setDbType(dbType);
		Integer jdbcType = genContext.getMapper().getJDBCType(type);
		if (jdbcType == null) {
			throw new MappingException(
					NLS.bind(
							"Unable to map type to DB type: {0}", //$NON-NLS-1$
							type.getName()));
		}
		column.setJdbcType(jdbcType);
	}

	private boolean allowsStateExtensions(AbstractORMap parentMap) {
		ItemTableMap tableMap = (ItemTableMap) parentMap.getTableMap();
		EClass eClass = tableMap.getItemClass();
		return ItemUtil.allowsStateExtensions(eClass);
	}

	/**
	 * Processes <code>attr</code> and produces a table column
	 * 
	 * @param attr
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void mapAttribute(EAttribute attr, AbstractORMap parentMap)
			throws MappingException {
		boolean isUnique = genContext.isUnique(attr);
		boolean isQueryable = isQueryable(attr, parentMap);

		validateMappedAttribute(attr, isUnique, isQueryable);

		FeatureMap featureMap = createSingleValuedFeatureMap(attr, parentMap);
		String desiredName = getDesiredNameForAttributeColumn(featureMap, attr);
		boolean nullable = getIsNullableNecessary(featureMap, attr);
		// The column is first created as an int and then retyped by setTypes from the attribute's
		// own data type.
		ColumnMap colMap = primCreateColumnMap(featureMap, EcorePackage.eINSTANCE.getEInt(),
				desiredName, nullable);
		colMap.setKind(ColumnKind.ATTRIBUTE_LITERAL);
		setTypes(attr, colMap);
		// Key attributes are indexed through primary keys, so no extra index is added; types the
		// mapper refuses to index are also skipped.
		if (isQueryable && !(isKeyAttribute(attr)) &&
			genContext.getMapper().okToIndex(colMap.getColumn().getDbType())) {
			addIndexForQueryableAttribute(parentMap, isUnique, colMap);
		}
	}

	/**
	 * <p>
	 * <b>Note:</b> This method is not part of the public API.
	 * </p>
	 * 
	 * @param feature
	 * @param map
	 * @return
	 */
	protected boolean isQueryable(EStructuralFeature feature, AbstractORMap map) {
		boolean isTaggedQueryable = genContext.isQueryable(feature);
		if (!isTaggedQueryable) {
			return false;
		} else if (feature == RepositoryPackage.eINSTANCE.getItemHandle_ItemId()) {
			return true;
		} else {
			// A nested feature is only queryable if every enclosing feature on the path is too.
			if (map instanceof FeatureMap) {
				return isQueryable(((FeatureMap) map).getFeature(),
						((FeatureMap) map).getParent());
			}
		}
		return true;
	}

	/**
	 * <p>
	 * <b>Note:</b> This method is not part of the public API.
	 * </p>
	 * 
	 * @param attr
	 * @return
	 */
	protected boolean isKeyAttribute(EAttribute attr) {
		if ((ITEM_ID_FEATURE != attr) && (INTERNAL_ID_FEATURE != attr)) {
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * <b>Note:</b> This method is not part of the public API.
	 * </p>
	 * 
	 * @param attr
	 * @param colMap
	 * @throws MappingException
	 */
	protected void setTypes(EAttribute attr, ColumnMap colMap)
			throws MappingException {
		String type = genContext.getMapper().getColumnType(attr);
		if (type == null) {
			handleInvalidDataType(attr);
		}
		Integer jdbcType = genContext.getMapper().getJDBCType(attr);
		if (jdbcType == null) {
			handleInvalidJDBCType(attr);
		}
		// Both null cases throw above, so only mapped types reach here.
		colMap.getColumn().setJdbcType(jdbcType);
		colMap.getColumn().setDbType(type);
	}

	/**
	 * 
	 * @param attr
	 * @param isUnique
	 * @param isQueryable
	 */
	private void validateMappedAttribute(EAttribute attr, boolean isUnique,
			boolean isQueryable) throws MappingException {
		if (isUnique && !isQueryable) {
			throw new MappingException(
					NLS.bind("Unique properties must be queryable: {0}", //$NON-NLS-1$
							getFeatureMessageLabel(attr.getEContainingClass(),
									attr)));
		} else if (attr.isMany()) {
			throw new MappingException(NLS.bind(
					"Multi-valued attributes are not supported: {0}", //$NON-NLS-1$
					getAttributeMessageLabel(attr)));
			/*
			 * TODO: Feature - queryable BLOB is legal?
			 */
		} else if (isQueryable && attr.getEType() == EcorePackage.eINSTANCE.getEString()) {
			ItemUtil.StringSize size = ItemUtil.getStringSize(attr);
			if (size == ItemUtil.StringSize.LARGE) {
				String msg = "LARGE string attribute \"{0}\" can not be queryable.\n" +
					"  The storage model for package \"{1}\" must be updated and regenerated.";
				msg = NLS.bind(msg,
						getAttributeMessageLabel(attr),
						getEPackage().getNsURI());
				LOG.error(msg);
				// LARGE queryable strings are only logged unless strict adoption checks are on;
				// the column is then still created.
				if (Adoptions.shouldFailForNonAdoptions()) {
					throw new MappingException(msg);
				}
			}
		}
	}

	/**
	 * 
	 * @param attr
	 * @throws MappingException
	 */
	private void handleInvalidJDBCType(EAttribute attr)
			throws MappingException {
		throw new MappingException(
				NLS.bind(
						"Unable to map attribute because the data type is not mapped to a JDBC type: {0}", //$NON-NLS-1$
						getAttributeMessageLabel((attr))));

	}

	/**
	 * 
	 * @param attr
	 * @throws MappingException
	 */
	private void handleInvalidDataType(EAttribute attr)
			throws MappingException {
		throw new MappingException(
				NLS.bind(
						"Unable to map attribute because the data type is not recognized or supported: {0}", //$NON-NLS-1$
						getAttributeMessageLabel(attr)));
	}

	/**
	 * 
	 * @param ref
	 * @param parentMap
	 * @return
	 */
	protected FeatureMap createSingleValuedFeatureMap(EReference ref,
			AbstractORMap parentMap) {
		return createSingleValuedFeatureMap(ref, parentMap, getFeatureKind(ref));
	}

	/**
	 * 
	 * @param attr
	 * @param parentMap
	 * @return
	 */
	protected FeatureMap createSingleValuedFeatureMap(EAttribute attr,
			AbstractORMap parentMap) {
		return createSingleValuedFeatureMap(attr, parentMap,
				FeatureKind.ATTRIBUTE_LITERAL);
	}

	/**
	 * 
	 * @param feature
	 * @param parentMap
	 * @param kind
	 * @return
	 */
	protected FeatureMap createSingleValuedFeatureMap(EStructuralFeature feature,
			AbstractORMap parentMap, FeatureKind kind) {
		FeatureMap featureMap = RDBMAP_FACTORY.createSingleValuedFeatureMap();
		featureMap.setFeature(feature);
		featureMap.setKind(kind);
		parentMap.getFeatureMaps().add(featureMap);
		return featureMap;
	}

	/**
	 * 
	 * @param parentMap
	 * @param type
	 * @param columnName
	 * @param nullable
	 * @return
	 * @throws MappingException
	 */
	protected ColumnMap primCreateColumnMap(AbstractORMap parentMap, EDataType type,
			String columnName, boolean nullable) throws MappingException {
		Table owningTable = parentMap.getTableMap().getTable();
		Column aCol = createColumn(owningTable, type, columnName, nullable);
		ColumnMap colMap = RDBMAP_FACTORY.createColumnMap();
		colMap.setColumn(aCol);
		parentMap.getColumnMaps().add(colMap);

		return colMap;
	}

	/**
	 * 
	 * @param owningTable
	 * @param type
	 * @param columnName
	 * @param nullable
	 * @return
	 * @throws MappingException
	 */
	protected Column createColumn(Table owningTable, EDataType type,
			String columnName, boolean nullable) throws MappingException {
		return tableHelper.createColumn(owningTable, type, columnName, nullable);
	}

	/**
	 * 
	 * @param table
	 * @param dbTypeString
	 * @param jdbcType
	 * @param nullable
	 * @return
	 */
	protected Column createStringColumn(Table table, String dbTypeString,
			int jdbcType, boolean nullable) throws MappingException {
		return tableHelper.createStringColumn(table, dbTypeString, jdbcType,
				nullable);
	}

	protected boolean getIsNullableNecessary(AbstractORMap parentMap,
			EStructuralFeature feature) {
		/*
		 * A feature should be marked as not null in the DB if "feature.isRequired()" returns
		 * true and the feature is in the current table. Otherwise, if it appears in a subclass
		 * table, it is not necessary to create a NOT NULL column.
		 * 
		 * If a feature is not required (therefore, nullable), it should still be nullable even
		 * in an abstract superclass. If a non-abstract superclass column is marked as not null
		 * and is a column in a table which is the root of two other tables, an insert into one
		 * of the child tables of that column will fail since it will implicitly be
		 * setting the inherited column in the superclass table.
		 */
		boolean featureRequired = feature == null || feature.isRequired();
		if (!featureRequired)
			return true;
		return !parentMap.isRequiredInTable();
	}

	/**
	 * Processes the reference and produces a relationship
	 * 
	 * @param reference
	 * @param parentMap
	 * @throws MappingException
	 */
	protected void mapReference(EReference reference, AbstractORMap parentMap)
			throws MappingException {
		boolean isItemRef = genContext.isItemOrHandle(reference);
		if (!validate(reference, isItemRef)) {
			return;
		}
		FeatureMap childMap = null;
		if (reference.isMany()) {
			childMap = createMultiValuedFeatureMap(reference, parentMap);
		} else {
			childMap = createSingleValuedFeatureMap(reference, parentMap);
		}
		mapFeatures(reference, childMap, isItemRef);
		if (reference.isMany()) {
			createRelationship(parentMap, (MultivaluedFeatureMap) childMap);
			addParentKeyIndex(((MultivaluedFeatureMap) childMap)
					.getChildTableMap());
			addRootKeyIndex(((MultivaluedFeatureMap) childMap)
					.getChildTableMap());
		} else if (isQueryable(reference, childMap) && childMap.isItemRef()) {
			addIndexForQueryableReference(childMap, genContext.isUnique(reference));
		}
	}

	/**
	 * 
	 * @param reference
	 * @param isItemRef
	 * @return
	 */
	protected boolean validate(EReference reference, boolean isItemRef)
			throws MappingException {
		// Item references must be non-containment and helper references must be containment; every
		// other case is rejected before mapping.
		if (reference.isContainment()) {
			if (isItemRef) {
				throw new MappingException(NLS.bind(
						"A reference to an Item must not be containment: {0}", //$NON-NLS-1$
						getFeatureMessageLabel(reference.getEContainingClass(),
								reference)));
			}
		} else {
			if (!isItemRef) {
				throw new MappingException(NLS.bind(
						"A reference to a helper must be containment: {0}", //$NON-NLS-1$
						getFeatureMessageLabel(reference.getEContainingClass(),
								reference)));
			}
		}
		// Only a warning: mapping continues, and duplicates fail at runtime against the handle
		// table's primary key.
		if (reference.isMany() && !reference.isUnique()) {
			warnAboutNonUniqueReference(reference);
		}
		return true;
	}

	/**
	 * Logs a warning for a many-valued reference that is not marked unique.
	 * 
	 * @param reference
	 */
	protected void warnAboutNonUniqueReference(EReference reference) {
		LOG.warn(new StringBuilder()
				.append("Reference should be marked unique, because duplicates will cause runtime exceptions: ") //$NON-NLS-1$
				.append(getFeatureMessageLabel(reference.getEContainingClass(),
						reference))
				.toString());
	}

	public String getAttributeMessageLabel(EAttribute attribute) {
		EClass containingClass = attribute.getEContainingClass();
		return NLS.bind("{0} ({1})", getFeatureMessageLabel(containingClass, attribute), attribute.getEAttributeType().getName());
	}

	private String getFeatureMessageLabel(EClass eClass,
			EStructuralFeature feature) {
		return NLS.bind("{0}#{1}", eClass.getName(), feature.getName());
	}

	/**
	 * 
	 * @return
	 * @throws MappingException
	 */
	public SchemaMap getSchemaMap() throws MappingException {
		// Mapping is built at most once per provider; the lock makes concurrent first callers wait
		// for the one generation instead of each building a map. If the package has no
		// classifiers, schemaMap stays null and every call re-enters doTopDownMapping and returns
		// null.
		synchronized (generationLock) {
			// schemaMap is only assigned in initSchemaMap, which runs before item types are
			// mapped, so a MappingException thrown midway leaves a partial map that later calls
			// return without retrying.
			if (schemaMap == null) {
				doTopDownMapping();
			}
			return schemaMap;
		}
	}

	@Override
	public String toString() {
		return NLS.bind("ComponentORMProvider({0})", verticalPackage.getNsURI());
	}
}
