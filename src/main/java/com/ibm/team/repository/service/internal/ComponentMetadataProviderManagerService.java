/*
 * Tracks the model packages that installed components declare, with one metadata provider per
 * package, and maps item classes to their relational table maps. The service is created lazily:
 * the first lookup builds the URI-to-package and URI-to-provider tables from the component
 * registry, and a registry listener then keeps them current as components are added or removed.
 * Table maps are built in a second, separate lazy pass from each provider's schema map, and any
 * registry change marks that pass for a rebuild. Shared state is guarded by the instance lock, and
 * the query rewriter is published through an atomic reference.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IModelElementDescriptor;
import com.ibm.team.repository.common.internal.util.IServiceElementDescriptor;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.verticalRegistry.ComponentORMProvider;
import com.ibm.team.repository.service.internal.verticalRegistry.IRepositoryInitializer;
import com.ibm.team.repository.service.internal.verticalRegistry.InternalComponentMetadataProviderFactoryRegistry;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Serves as the metadata manager and the mapping service at once, and passes itself in both roles
 * to the default ORM provider.
 */
public class ComponentMetadataProviderManagerService extends AbstractService implements IComponentMetadataProviderManagerService, IMappingService, IComponentService {

    /**
     * Raw map from a descriptor's model URI to its IComponentMetadataProvider; null means the
     * component tables have not been built yet, and every lazy path tests it as that sentinel.
     */
    private Map urisToCMPs;
    /**
     * Maps every root item class and every subclass contribution to the root's ItemTableMap, so
     * classes that share a table map to the same instance.
     */
    private Map<EClass, ItemTableMap> classesToTableMaps;
    /**
     * Cleared by each registry add or remove, so the next table-map lookup rebuilds
     * classesToTableMaps.
     */
    private boolean initialized;
    private Map<String, EPackage> urisToPackages;
    /**
     * Maps a simple class name to the list of EClasses with that name across registered packages;
     * one entry is stored as an immutable singleton list and more as an ArrayList.
     */
    private Map classNamesToEClasses;
    /**
     * Rebuilt whole after every package change; callers only ever see deep copies.
     */
    private PackageDescription[] packageDescriptions;
    private ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener;

    private final InternalComponentMetadataProviderFactoryRegistry registry = new InternalComponentMetadataProviderFactoryRegistry();
    /**
     * Holds the lazily built rewriter; compareAndSet lets the first builder win without locking.
     */
    private final AtomicReference<RepositoryQueryRewriter> rewriter = new AtomicReference<RepositoryQueryRewriter>();
    private GenericDocumentMediatorService genericDocumentMediator;

    @Override
    protected void activate() {
        // Must exist before any table-map lookup, because ensureInitialized clears and fills it
        // and does not create it.
        classesToTableMaps = new HashMap<EClass,ItemTableMap>(255);
        registry.start();

        componentRegistryListener = createComponentRegistryListener();
        // From here on, registry changes reach the add and remove handlers, which do nothing to
        // the tables until the first lookup has built them.
        ComponentRegistry.INSTANCE.addListener(componentRegistryListener);
    }

    @Override
    protected void deactivate() {
        ComponentRegistry.INSTANCE.removeListener(componentRegistryListener);
        registry.stop();
        // Nulling the provider table resets the sentinel, so a later lookup rebuilds the component
        // tables from the registry.
        urisToCMPs = null;
        classesToTableMaps = null;
        genericDocumentMediator = null;
        initialized = false;
        rewriter.set(null);
    }

    public RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException {
        RepositoryQueryRewriter queryRewriter = rewriter.get();
        if (queryRewriter != null) {
            return queryRewriter;
        }
        // Builds the rewriter from the core repository schema; getSchema returns null if no
        // provider is registered for that URI.
        Schema repoSchema = getSchema("com.ibm.team.repository");
        queryRewriter = new RepositoryQueryRewriter(repoSchema);
        // If two threads race, both may build a rewriter, but only the first one stored is kept;
        // reading the reference back makes both callers get that same instance.
        rewriter.compareAndSet(null, queryRewriter);
        return rewriter.get();
    }

    public IRepositoryInitializer getInitializer(String packageNsUri) {
        ensureComponentsInitialized();
        // Returns null when no provider is registered for the URI, in the same way as the lookups
        // below.
        IComponentMetadataProvider vmp = getProviderForPackage(packageNsUri);
        if (vmp == null) {
            return null;
        }
        IRepositoryInitializer initializer = vmp.getInitializer();
        return initializer;
    }

    public String getJavaURI(String packageNsUri) {
        ensureComponentsInitialized();
        IComponentMetadataProvider vmp = getProviderForPackage(packageNsUri);
        // Like getInitializer, an unknown URI returns null.
        if (vmp == null) {
            return null;
        }
        String uri = vmp.getJavaURI();
        return uri;
    }

    public IMediatorService getMediatorService(EClass classifier) {
        ensureComponentsInitialized();

        // Only classes that have the item handle type as a supertype have mediators; any other
        // class is rejected at once and is not looked up.
        boolean valid = RepositoryPackage.eINSTANCE.getItemHandle().isSuperTypeOf(classifier);
        if (!valid) {
            String message = createIllegalSuperTypeErrorMessage(classifier);
            throw new IllegalArgumentException(message);
        }

        IComponentMetadataProvider provider = null;
        IMediatorService result = null;
        try {
            provider = getProviderFor(classifier);
            if (provider != null) {
                result = provider.getMediatorService(classifier);
            }
        } catch (Throwable e) {
            getLog().error(
                    NLS.bind(Messages
                            .getServerString("ComponentMetadataProviderManagerService.FailedToLoadMediator"),
                            classifier), e);
        }
        return result;
    }

    public GenericDocumentMediatorService getGenericMediatorService() throws InternalRepositoryException {
        GenericDocumentMediatorService mediator;
        // The lock makes sure only one generic mediator is ever created; it is built from the DB
        // provider and the shared query rewriter.
        synchronized (this) {
            if (genericDocumentMediator == null) {
                RepositoryQueryRewriter rewriter = getQueryRewriter();
                genericDocumentMediator = new GenericDocumentMediatorService(getDbProvider(), rewriter);
            }
            mediator = genericDocumentMediator;
        }
        return mediator;
    }

    public IComponentMetadataProvider getProviderFor(EClass classifier) {
        ensureComponentsInitialized();
        // Looks up by the class's package namespace URI, so a class whose package has no provider
        // yields null.
        IComponentMetadataProvider provider = getProviderForPackage(classifier.getEPackage().getNsURI());
        return provider;
    }

    public boolean isValidComponent(String componentId) {
        // Asks the component registry directly, so this works before the component tables are
        // built.
        boolean isComponent = ComponentRegistry.INSTANCE.isComponent(componentId);
        return isComponent;
    }

    public IComponentMetadataProvider getProviderForPackage(String packageNsUri) {
        ensureComponentsInitialized();
        // Providers are keyed by the descriptor's model URI and packages by the package namespace
        // URI, so a lookup by namespace URI finds a provider only where the two match.
        IComponentMetadataProvider provider = (IComponentMetadataProvider) urisToCMPs.get(packageNsUri);
        return provider;
    }

    public Schema getSchema(String packageNsUri) throws MappingException {
        ensureComponentsInitialized();
        IComponentMetadataProvider vmp = getProviderForPackage(packageNsUri);
        if (vmp == null) {
            return null;
        }
        // The schema comes from the provider's schema map, which can throw MappingException if
        // mapping generation fails.
        return vmp.getSchemaMap().getSchema();
    }

    public GenerationContext getGenerationContext(String logicalSchemaName, String packageUri) {
        return getPersistentMappingService().getGenerationContext(logicalSchemaName, packageUri);
    }

    public IDbProvider getDbProvider() {
        return getPersistentMappingService().getDbProvider();
    }

    private IPersistentMappingService getPersistentMappingService() {
        // Fetched on each call and never cached.
        return getService(IPersistentMappingService.class);

    }

    private String createIllegalSuperTypeErrorMessage(EClass classifier) {
        String name = classifier.getName();
        return NLS.bind(
                "EClass {0} does not have super type Item. Cannot provide metadata for non-Item classes.", //$NON-NLS-1$
                name);
    }

    // Lazily builds the package and provider tables on first use
    private void ensureComponentsInitialized() {
        synchronized (this) {
            // Builds the tables at most once per activation; later calls see a non-null map and
            // return at once.
            if (urisToCMPs == null) {
                initComponentPackages();
            }
        }
    }

    public String getColumnDbNameForPath(IItemType itemType, EStructuralFeature... features) {
        AbstractORMap map = getMapForPath(itemType, features);
        List<ColumnMap> colMaps = map.getColumnMaps();
        // Asks for exactly one column: a path that ends at a feature mapped to several columns, or
        // none, is rejected.
        if (colMaps.size() != 1) {
            throw new IllegalStateException(NLS.bind(
                    "Only expected one column map from {0}", map.toString())); //$NON-NLS-1$
        }
        return colMaps.get(0).getDbName();
    }

    public AbstractORMap getMapForPath(IItemType itemType, EStructuralFeature... features) {
        AbstractORMap map = getTableMapFor(itemType);
        // Each feature steps one level down from the map reached so far, so features must be given
        // in order from the item type outward; with no features the item's table map is returned.
        for (EStructuralFeature feature : features) {
            map = map.getFeatureMap(feature);
        }

        return map;
    }

    public ItemTableMap getTableMapFor(IItemType itemType) {
        if (itemType == null) {
            throw new IllegalArgumentException("Item type should not be null"); //$NON-NLS-1$
        }
        // Converts the item type to its EClass; a type with no EClass is reported as unknown and
        // is not looked up further.
        EClass eClass = ItemUtil.getTypeEClass((Type) itemType);
        if (eClass == null) {
            throw new IllegalStateException(NLS.bind("Unknown itemType: {0}", itemType)); //$NON-NLS-1$
        }
        return getTableMapForEClass(eClass);
    }

    public ItemTableMap getTableMapForEClass(EClass itemClass) {
        synchronized (this) {
            // Builds the table maps first if a registry change or activation has cleared the flag;
            // a class with no registered map yields null.
            ensureInitialized();
            return classesToTableMaps.get(itemClass);
        }
    }

    public boolean sharesTable(IItemType typeA, IItemType typeB) {
        // Compares by identity, so a type and a subclass contributed to the same root table both
        // resolve to the root's map and count as sharing.
        if (getTableMapFor(typeA) == getTableMapFor(typeB)) {
            return true;
        }
        return false;
    }

    private void registerMap(EClass eClass, ItemTableMap tableMap) {
        classesToTableMaps.put(eClass, tableMap);
    }

    /**
     * This runs under the instance lock, so a concurrent caller waits for the maps to be filled.
     * Registry changes clear the flag so the maps are rebuilt. A package that fails mapping is not
     * retried until the flag is cleared.
     */
    private synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        // The flag is set before the build, so a package that fails here is not retried until a
        // registry change clears it again.
        initialized = true;
        // The map is cleared and refilled in place, so entries for removed packages do not survive
        // a rebuild.
        classesToTableMaps.clear();
        Collection<EPackage> packages = getComponentPackages();
        for (EPackage ePackage : packages) {
            try {
                // This call re-enters the instance lock, which Java allows because the lock is
                // reentrant, and builds the component tables first if needed.
                IComponentMetadataProvider provider = getProviderForPackage(ePackage.getNsURI());
                // A package registered without a provider is skipped. Only MappingException is
                // caught below.
                if (provider == null) {
                    continue;
                }
                SchemaMap schemaMap = provider.getSchemaMap();
                for (ItemTableMap itemMap : schemaMap.getRoots()) {
                    registerMap(itemMap.getItemClass(), itemMap);
                    for (SubclassContributionMap subclassMap : itemMap
                            .getSubclassContributions()) {
                        // A subclass maps to its root's ItemTableMap and not to a map of its own.
                        registerMap(subclassMap.getSubClass(), itemMap);
                    }
                }
            } catch (MappingException e) {
                getLog()
                        .error(
                                NLS.bind(
                                        "Failed to generate data mapping for package URI {0}", //$NON-NLS-1$
                                        ePackage.getNsURI()), e);
            }
        }
    }

    public Collection<EPackage> getComponentPackages() {
        ensureComponentsInitialized();
        // Returns a fresh list copied from the map, so callers may change it without touching the
        // registry tables; its order follows the hash map's iteration.
        Collection<EPackage> values = urisToPackages.values();
        int size = values.size();
        Collection<EPackage> result = new ArrayList<EPackage>(size);
        result.addAll(values);
        return result;
    }

    public EPackage getPackage(String modelUri) {
        ensureComponentsInitialized();
        EPackage ePackage = urisToPackages.get(modelUri);
        return ePackage;
    }

    public PackageDescription[] listPackageDescriptions() {
        ensureComponentsInitialized();

        PackageDescription[] clone = new PackageDescription[packageDescriptions.length];
        for (int i = 0; i < packageDescriptions.length; i++) {
            // EcoreUtil.copy makes a deep copy of each description, so callers cannot change the
            // stored array's objects.
            clone[i] = (PackageDescription) EcoreUtil.copy((EObject) packageDescriptions[i]);
        }

        return clone;
    }

    private void initComponentPackages() {
        // The maps must exist before packages are added, because the add path returns at once
        // while urisToCMPs is null.
        urisToCMPs = new HashMap<String, Object>(211);
        urisToPackages = new HashMap<String, EPackage>(16);
        classNamesToEClasses = new HashMap(16);

        addPackagesFromComponentRegistry();

        // This reaches ensureComponentsInitialized through getComponentPackages, but the maps are
        // already non-null by then, so it does not recurse.
        initPackageDescriptions();

    }

    private void handleComponentRegistryExtensionAdded(IComponentElementDescriptor descriptor) {
        addPackagesFromComponentRegistryDescriptor(descriptor);
        // Descriptions are rebuilt even if the add did nothing; if the tables were never built,
        // the getComponentPackages call inside builds them from the whole registry.
        initPackageDescriptions();
    }

    private void handleComponentRegistryExtensionRemoved(IComponentElementDescriptor descriptor) {
        boolean removed = removePackagesFromComponentRegistryDescriptor(descriptor);
        // Descriptions are rebuilt only when the removal reports a change, and removal never
        // builds the tables itself.
        if (!removed) {
            return;
        }
        initPackageDescriptions();
    }

    private boolean removePackagesFromComponentRegistryDescriptor(IComponentElementDescriptor descriptor) {
        IModelElementDescriptor modelElementDescriptor = descriptor.getModelElementDescriptor();
        if (modelElementDescriptor == null) {
            // A component without a model element has no package, so there is nothing to remove.
            return false;
        }

        String modelUri = modelElementDescriptor.getUriAttribute();

        synchronized (this) {
            if (urisToCMPs == null) {
                return false;
            }
            // Any removal attempt marks the table maps for rebuild, even if nothing is found
            // afterward.
            initialized = false;

            EPackage nextPackage = removePackage(modelUri);
            if (nextPackage == null) {
                // A URI not in the EMF package registry counts as handled, and the descriptions
                // are still rebuilt.
                return true;
            }

            String nameSpaceUri = nextPackage.getNsURI();
            // The package entry is removed first; if it is missing, the method stops and the
            // provider entry is left in place.
            if (urisToPackages.remove(nameSpaceUri) == null) {
                return false;
            }

            if (urisToCMPs.remove(modelUri) == null) {
                return false;
            }
            return true;
        }
    }

    private void initPackageDescriptions() {
        Collection<EPackage> extensionPackages = getComponentPackages();
        int size = extensionPackages.size();
        // The array is sized from the same snapshot that is walked, so there is one description
        // per package, in snapshot order.
        packageDescriptions = new PackageDescription[size];
        Iterator<EPackage> iterator = extensionPackages.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            EPackage ePackage = iterator.next();
            packageDescriptions[i] = createPackageDescriptor(ePackage);
            i++;
        }
    }

    private EPackage addPackage(String nsURI) {
        // Runs before the EMF registry is read, so Ecore is started before its package registry is
        // used.
        checkAndFixEcorePlugin();

        // The package must already be registered with EMF, through a generated package extension;
        // otherwise the error is logged and null is returned, so the caller adds neither package
        // nor provider.
        boolean valid = EPackage.Registry.INSTANCE.containsKey(nsURI);
        if (!valid) {
            String message = createComponentPackageIsNotPreRegisteredErrorMessage(nsURI);
            getLog().error(message);
            return null;
        }

        EPackage aPackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
        // Indexes the package's class names before the package is returned to the caller, which
        // records the package.
        addTypes(aPackage);
        return aPackage;
    }

    private void checkAndFixEcorePlugin() {
        // If the Ecore bundle is only resolved and the Resources bundle is
        // present, tell Ecore not to load the Resources plugin and start it.
        final String ecoreSymbolicName = "org.eclipse.emf.ecore";
        final String doNotLoadProperty = ecoreSymbolicName+".plugin.EcorePlugin.doNotLoadResourcesPlugin";
        Bundle ecoreBundle = Platform.getBundle(ecoreSymbolicName);
        // Acts only when the Ecore bundle is resolved but not started and the property has not yet
        // been set.
        if (ecoreBundle != null && ecoreBundle.getState() == Bundle.RESOLVED) {
            if (System.getProperty(doNotLoadProperty) == null) {
                Bundle resourcesBundle = Platform.getBundle("org.eclipse.core.resources");
                // Bundle states are bit flags, so masking with RESOLVED, STARTING and ACTIVE is
                // true if the resources bundle is in any one of them.
                boolean isResourceBundlePresent =
                    resourcesBundle != null &&
                    (resourcesBundle.getState() &
                        (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0;
                if (isResourceBundlePresent) {
                    // The property is set before the start so that Ecore reads it while starting;
                    // it stays set even if the start fails, so later calls skip this block.
                    System.setProperty(doNotLoadProperty, "true");
                    try {
                        ecoreBundle.start();
                    } catch (BundleException e) {
                        getLog().error(
                            MessageFormat.format("The EMF Ecore plugin was resolved, and setting the \"{0}\" to true did not fix the problem", doNotLoadProperty), e
                        );
                    }
                }
            }
        }
    }

    private String createComponentPackageIsNotPreRegisteredErrorMessage(String nameSpaceUri) {
        return NLS.bind(
                "Component package is not pre-registered in package registry.  Check that a \"generated_package\"  extension exists and is correct.  Package URI: {0}",
                nameSpaceUri);
    }

    private PackageDescription createPackageDescriptor(EPackage aPackage) {
        PackageDescription packageDescription = RepositoryFactory.eINSTANCE.createPackageDescription();

        String nameSpaceUri = aPackage.getNsURI();
        packageDescription.setNsURI(nameSpaceUri);

        // The version comes from the component registry and is keyed by the package namespace URI.
        String version = getModelVersion(aPackage);
        packageDescription.setVersion(version);

        // getJavaURI needs the provider for this URI. A package without a provider gets a null
        // Java URI.
        packageDescription.setJavaURI(getJavaURI(nameSpaceUri));
        return packageDescription;
    }

    private EPackage removePackage(String nsURI) {
        // Reads the package from the EMF registry and leaves it registered there; only the local
        // class-name index is updated.
        EPackage aPackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
        if (aPackage != null) {
            removeTypes(aPackage);
        }

        return aPackage;
    }

    private void removeTypes(EPackage nextPackage) {
        List classifiers = nextPackage.getEClassifiers();
        Iterator iterator = classifiers.iterator();
        while (iterator.hasNext()) {
            EClassifier classifier = (EClassifier) iterator.next();
            String typeName = classifier.getName();
            // Only EClasses are indexed, so data types and enums are skipped here just as in
            // addTypes.
            if (!(classifier instanceof EClass)) {
                continue;
            }
            List stored = (List) classNamesToEClasses.get(typeName);
            int size = stored.size();
            // A name with one entry is dropped outright; for example, a name seen only in package
            // A disappears when A is removed.
            if (size == 1) {
                classNamesToEClasses.remove(typeName);
                continue;
            }
            stored.remove(classifier);
            size = stored.size();
            // Once only one class is left, the entry goes back to an immutable singleton, keeping
            // the one-means-singleton form that addTypes relies on.
            if (size == 1) {
                Object object = stored.get(0);
                List list = Collections.singletonList(object);
                classNamesToEClasses.put(typeName, list);
            }
        }
    }

    private void addTypes(EPackage nextPackage) {
        List classifiers = nextPackage.getEClassifiers();
        Iterator iterator = classifiers.iterator();
        while (iterator.hasNext()) {
            EClassifier classifier = (EClassifier) iterator.next();
            String typeName = classifier.getName();
            if (!(classifier instanceof EClass)) {
                continue;
            }
            List stored = (List) classNamesToEClasses.get(typeName);
            if (stored == null) {
                // The first class with a name is stored as a singleton list, which cannot be added
                // to.
                List list = Collections.singletonList(classifier);
                classNamesToEClasses.put(typeName, list);
                continue;
            }
            if (stored.size() == 1) {
                // The singleton is copied into an ArrayList before the add; for example, Item from
                // A and then Item from B yields the ArrayList [A.Item, B.Item], and removing B's
                // again leaves the singleton [A.Item].
                stored = new ArrayList<Object>(stored);
                classNamesToEClasses.put(typeName, stored);
            }
            stored.add(classifier);
        }
    }

    private void addPackagesFromComponentRegistry() {
        // Walks every descriptor currently in the registry; descriptors without a model element
        // are skipped further on.
        List<IComponentElementDescriptor> descriptors = ComponentRegistry.INSTANCE.getComponentDescriptors();
        for (IComponentElementDescriptor descriptor : descriptors) {
            addPackagesFromComponentRegistryDescriptor(descriptor);
        }
    }

    private ExtensionRegistryReaderListener<IComponentElementDescriptor> createComponentRegistryListener() {
        // Forwards registry events to the handlers, which take the instance lock and change the
        // package, provider and description tables.
        return new BasicExtensionRegistryReaderListener<IComponentElementDescriptor>() {
            @Override
            public void handleExtensionAdded(IConfigurationElement element,
                    IComponentElementDescriptor descriptor) throws Exception {
                handleComponentRegistryExtensionAdded(descriptor);
            }

            @Override
            public void handleExtensionRemoved(IConfigurationElement element,
                    IComponentElementDescriptor descriptor) throws Exception {
                handleComponentRegistryExtensionRemoved(descriptor);
            }
        };
    }

    private void addPackagesFromComponentRegistryDescriptor(IComponentElementDescriptor descriptor) {
        IModelElementDescriptor modelElementDescriptor = descriptor.getModelElementDescriptor();
        if (modelElementDescriptor == null) {
            return;
        }

        String modelUri = modelElementDescriptor.getUriAttribute();

        synchronized (this) {
            // Before the first lookup, an add is ignored here, because the later full build reads
            // the whole registry.
            if (urisToCMPs == null) {
                return;
            }
            // Any add attempt marks the table maps for rebuild, even if the package turns out to
            // be unusable.
            initialized = false;
            EPackage nextPackage = addPackage(modelUri);
            if (nextPackage == null) {
                return;
            }

            String nameSpaceUri = nextPackage.getNsURI();
            // The package is recorded even if no provider can be created below, so it is listed
            // but has no provider.
            urisToPackages.put(nameSpaceUri, nextPackage);

            IComponentMetadataProvider cmp = createComponentMetadataProvider(modelUri);
            if (cmp == null) {
                return;
            }

            // Providers are stored under the descriptor's model URI, which is the key that
            // getProviderForPackage looks up.
            urisToCMPs.put(modelUri, cmp);
        }
    }

    public String getModelVersion(EPackage pkg) {
        if (pkg == null) {
            throw new IllegalArgumentException("pkg must not be null");
        }
        String modelUri = pkg.getNsURI();
        // Reads the version from the registry by namespace URI, and does not need the component
        // tables.
        String version = ComponentRegistry.INSTANCE.getModelVersion(modelUri);
        return version;
    }

    private IComponentMetadataProvider createComponentMetadataProvider(String modelURI)
    {
        IComponentMetadataProviderFactoryService factory = null;
        IComponentMetadataProvider provider = null;
        try {
            // An override factory registered for the URI takes precedence; otherwise the default
            // ORM provider is built with this service passed in both of its roles.
            factory = registry.getOverrideProviderFactory(modelURI);
            if (factory == null) {
                provider = new ComponentORMProvider(this, this, modelURI);
            } else {
                provider = factory.createProvider(modelURI);
            }
        } catch (TeamServiceRegistryException exception) {
            String message = NLS
                .bind(
                        Messages
                                .getServerString("ComponentMetadataProviderManagerService.FailedToLoadMetadataProvider"),
                        modelURI);
            // On failure the error is logged and null is returned, so the caller records the
            // package without a provider.
            getLog().error(message, exception);
        }
        return provider;
    }

    public String[] getInstalledComponents() {
        // The initial capacity only sizes the list; the result holds one id per registry
        // descriptor, in registry order.
        List<String> components = new ArrayList<String>(29);

        List<IComponentElementDescriptor> descriptors = ComponentRegistry.INSTANCE.getComponentDescriptors();

        for (IComponentElementDescriptor descriptor : descriptors) {
            components.add(descriptor.getIdAttribute());
        }

        String[] array = new String[components.size()];
        return components.toArray(array);
    }

    public String[] getServiceURIs(String componentId) {
        List<IComponentElementDescriptor> descriptors = ComponentRegistry.INSTANCE.getComponentDescriptors();
        for (IComponentElementDescriptor descriptor: descriptors) {
            // The first descriptor with a matching id wins; an unknown id yields null, while a
            // known component with no services yields an empty array.
            if (descriptor.getIdAttribute().equals(componentId)) {
                List<IServiceElementDescriptor> services = descriptor.getServiceElementDescriptors();
                List<String> serviceURIs = new ArrayList<String>(services.size());
                for (IServiceElementDescriptor service: services) {
                    String uri = service.getUriAttribute();
                    serviceURIs.add(uri);
                }
                String[] array = new String[serviceURIs.size()];
                return serviceURIs.toArray(array);
            }
        }
        return null;
    }

    public String getServiceVersion(String componentId, String serviceURI) {
        List<IComponentElementDescriptor> descriptors = ComponentRegistry.INSTANCE.getComponentDescriptors();
        for (IComponentElementDescriptor descriptor: descriptors) {
            if (descriptor.getIdAttribute().equals(componentId)) {
                List<IServiceElementDescriptor> services = descriptor.getServiceElementDescriptors();
                for (IServiceElementDescriptor service: services) {
                    // Returns the version of the first service whose URI matches; null means that
                    // either the component or the service was not found.
                    if (service.getUriAttribute().equals(serviceURI)) {
                        String version = service.getVersionAttribute();
                        return version;
                    }
                }
            }
        }
        return null;
    }
}
