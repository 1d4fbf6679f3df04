/*
 * Supports replication by ordering auditable states along their predecessor chains, collecting
 * Content values reachable through containment references, and wrapping content streams in
 * MonitoredInputStream for storing and fetching through a content service. It also builds distinct
 * item-id queries per item type, sorts a package's concrete classes into auditable, unmanaged and
 * simple item types, and compares model versions. The only shared state is the global
 * EPackage.Registry. refreshPackages first registers packages from local Java classes, then
 * fetches any still-unknown namespaces from the server in one batch, parses them with demarshal
 * and registers them.
 */
package com.ibm.team.repository.service.internal.replication.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.replication.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class ReplicationUtil {
		
	/**
	 * Appended by getItemHandleInstanceClass to turn an item type name into its handle class name.
	 */
	private static final String HANDLE_SUFFIX = "Handle"; //$NON-NLS-1$

	/**
	 * The constructor is private, so this field holds the only instance this class creates; it
	 * keeps no instance state.
	 */
	public static ReplicationUtil INSTANCE = new ReplicationUtil();
		
	private ReplicationUtil() {}

	/**
	 * Given a list of auditables, the method arranges them in a tree based
	 * on their predecessor relationship. The returned list is a depth first
	 * ordering of that tree, so a predecessor comes before its descendents.
	 * @param auditableStates the auditable states to arrange.
	 * @return list.
	 */
	public  List arrangePredecessorDraftAuditableStates(List auditableStates) {
		// Keys are UUID strings, so every lookup in this map must go through getUuidValue().
		Map stateIdAuditableMap = new HashMap(); // stateId string->Auditable
		// Keyed by predecessor UUID objects, including a null key for states with no predecessor.
		// The capacity is sized as size/0.75 so the default load factor is not exceeded.
		Map descGraph = new HashMap((int)(auditableStates.size()/0.75)); // stateId->descendent list
		Iterator auditableIterator = auditableStates.iterator();
		while (auditableIterator.hasNext()) {
			Auditable auditable = (Auditable) auditableIterator.next();
			UUID predecessor = auditable.getPredecessor();
			List descendents = (List) descGraph.get(predecessor);
			if (descendents == null) {
				descendents = new LinkedList();
				descGraph.put(predecessor, descendents);
			}

			// Inserting at the front means siblings are later visited in the reverse of their
			// input order.
			descendents.add(0, auditable.getStateId());
			stateIdAuditableMap.put(auditable.getStateId().getUuidValue(), auditable);
		}

		List arrangedAuditableStateIds = new ArrayList(auditableStates.size());

		// roots are items whose predecessors are not in the change set.
		List current = new ArrayList();
		// Roots are found in two ways. Every state under the null key is taken as a root state id.
		// A predecessor id that is not itself one of the input states is pushed as a placeholder:
		// it is never emitted, but its children are expanded.
		Iterator keyIterator = descGraph.keySet().iterator();
		while (keyIterator.hasNext()) {
			UUID value = (UUID) keyIterator.next();
			if (value == null)
				current.addAll((List) descGraph.get(null));
			else if (!stateIdAuditableMap.containsKey(value.getUuidValue()))
				current.add(value);
		}

		// With no roots the loop below never runs and the result is empty. States whose
		// predecessor chain never reaches a root, such as a cycle, are likewise never reached.
		if (current.size() == 0)
			current = Collections.EMPTY_LIST;

		// Used as a stack (removeFirst plus addAll at index 0), which gives a depth-first
		// preorder. Example: A and C have predecessor P outside the list, and B has predecessor A.
		// Then descGraph holds P→[C,A] and A→[B], and the roots are [P]. Popping P emits nothing
		// and leaves [C,A]; C is emitted, then A, which pushes B, then B. The result is C, A, B.
		LinkedList todo = new LinkedList(current);

		while (todo.size() != 0) {
			UUID id = (UUID) todo.removeFirst();

			// External predecessor placeholders are absent from the map, so they only contribute
			// their children.
			if (stateIdAuditableMap.containsKey(id.getUuidValue())) {
				arrangedAuditableStateIds.add(stateIdAuditableMap.get(id.getUuidValue()));
			}
			// now add the children.
			List desc = (List) descGraph.get(id);
			if (desc != null) {
				todo.addAll(0, desc);
			}
		}

		return arrangedAuditableStateIds;
	}

	/**
	 * collect contents contained in the object into <code>contents</code>.
	 * @param eObject
	 * @param contents a non null empty list. The contents will be returned in this list,
	 * almost similar to out parameters in C.
	 * @throws TeamRepositoryException
	 */
	public void getContents(EObject eObject, List<Content> contents) throws TeamRepositoryException {
		// Stops the recursion when a single-valued containment holds no object.
		if (eObject == null)
			return;
		// getEAllReferences includes inherited references, so content declared on supertypes is
		// found too.
		List features = eObject.eClass().getEAllReferences();
		for (int i = 0; i < features.size(); ++i) {
			EReference reference = (EReference) features.get(i);
			// Only set containment references are walked; plain references to objects held
			// elsewhere are skipped.
			if (!reference.isContainment() || !eObject.eIsSet(reference)) 
				continue;
			
			// When the reference's target (resolved through the facade) is the Content class, the
			// value is added directly; otherwise each contained object is searched recursively.
			Object value = eObject.eGet(reference);
			if (value == null) 
				continue;
			
			// if facade then we check if the dynamic instance class is a Content.
			if (ItemUtil.getTargetClassIfFacade(reference) == RepositoryPackage.eINSTANCE.getContent()) {
				// direct facade property
				addContents(reference, value, contents);
			} else {
				// a facade is contained in it and we recurse down and check.
				addCotentsFromContainedObjects(reference, value, contents);
			}
		}		
		return;
	}
		

	/**
	 * Copies the content's metadata into a TeamContent and wraps the stream in a
	 * MonitoredInputStream that has no progress monitor or task name. The length is narrowed to
	 * int for setSize.
	 */
	public TeamContent getTeamContent(Content content, InputStream inputStream) throws TeamRepositoryException {
		
		InputStream monitoredInStream = new MonitoredInputStream(inputStream, 1, content.getContentLength(), null, null);
		TeamContent tcontent = new TeamContent()
			.setMediaType(content.getContentType())
			.setCharacterEncoding(content.getCharacterEncoding())
			.setContentId(content.getContentId())
			.setInputStream(monitoredInStream)
			.setSize((int)content.getContentLength())
			.setContentHashCode(content.getRawHashCode())
			.setLineDelimiter(content.getLineDelimiter())
			.setCharacterEncoding(content.getCharacterEncoding());
		return tcontent;
	}

	/**
	 * Returns the Content passed in, not a value from the service. On an IOException the wrapped
	 * stream is closed (a close failure is ignored) before the error is rethrown as
	 * TeamRepositoryException.
	 */
	public IContent internalStoreContent(ITeamContentService service, Content content, InputStream inStream) throws TeamRepositoryException {
		
		TeamContent tcontent = getTeamContent(content, inStream);
		try { 
			service.put(tcontent);
			return content;
		} catch (IOException e) {
			try {
				tcontent.getInputStream().close();
			} catch (IOException e1) {}
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Needs a non-null content id, which is looked up by its string form. The returned stream
	 * reports progress to the given monitor, and the caller is responsible for closing it.
	 */
	public InputStream retrieveContentStream(ITeamContentService contentService, IContent content,  IProgressMonitor monitor) throws TeamRepositoryException {
		UUID contentId = content.getContentId();
		if (contentId == null) {
			throw new TeamRepositoryException(Messages.getServerString("ReplicationUtil.InvalidContentId")); //$NON-NLS-1$
		}
		String uuidstr = contentId.getUuidValue();
		try { 
			TeamContent tcontent = contentService.get(uuidstr);
			return new MonitoredInputStream(tcontent.getInputStream(), 1, tcontent.getSize(), monitor, Messages.getServerString("ReplicationUtil.RetrieveContent")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.getServerString("ReplicationUtil.ErrorRetrievingContent"), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Return the ItemHandles for all items of a specified type.
	 */
	public IDataQueryPage findItemHandlesForType(ItemType itemType, IQueryService queryService) throws TeamRepositoryException {
		// Runs the query with no parameters and a limit argument of 1000, returning the page the
		// query service produces.
		IDataQuery query = createGenericDataQueryForType(itemType);
		return queryService.queryData(query, new Object[0], 1000);		
	}
	
	/**
	 * Throws an unchecked IllegalStateException naming the type when it has no query model.
	 * Otherwise the query selects only the distinct values of the itemId field.
	 */
	private IDataQuery createGenericDataQueryForType(ItemType itemType) {
		IDynamicQueryModel dynamicQueryModel = itemType.getQueryModel();
		if (dynamicQueryModel == null) {
			String errorMessage = Messages.getServerString("ReplicationUtil.QueryModelCannotBeLoadedForType"); //$NON-NLS-1$
			errorMessage = NLS.bind(errorMessage, ItemUtil.itemType2String(itemType));
			throw new IllegalStateException(errorMessage);
		}
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(dynamicQueryModel);
		IUUIDField itemIdField = (IUUIDField) dynamicQueryModel.getField("itemId"); //$NON-NLS-1$
		query.select(itemIdField);
		query.distinct();
		
		return query;
	}
	
	/**
	 * For example, "WorkItem" becomes "WorkItemHandle", while a name already ending in "Handle" is
	 * used unchanged. getEClassifier yields null when the package has no such classifier.
	 */
	public EClass getItemHandleInstanceClass(EPackage ePackage, ItemType itemType) {
		String typeName = itemType.getName();
		if (!typeName.endsWith(HANDLE_SUFFIX))
			typeName += HANDLE_SUFFIX;
		return (EClass) ePackage.getEClassifier(typeName);
	}
	
	/**
	 * Resolves only through the global registry, so it returns null until the package has been
	 * registered, for example by refreshPackages.
	 */
	public EPackage getItemTypePackage(ItemType itemType) {
		return EPackage.Registry.INSTANCE.getEPackage(itemType.getNamespaceURI());
	}
	
	/**
	 * Each element of a many-valued reference is searched separately. Null elements are tolerated
	 * because getContents returns early on null.
	 */
	private void addCotentsFromContainedObjects(EReference reference, Object value, List<Content> contents) throws TeamRepositoryException {
		if (reference.isMany()) {
			List objectValues = (List)value;
			for (int i = 0; i < objectValues.size(); i ++) {
				EObject objectValue = (EObject)objectValues.get(i);
				getContents(objectValue, contents);
			}
		} else {
			getContents((EObject)value, contents);
		}	
	}

	/**
	 * Each element of a many-valued reference is cast to IContent, so a list holding anything else
	 * throws ClassCastException.
	 */
	private void addContents(EReference reference, Object objectValue, List contents) throws TeamRepositoryException {
		if (reference.isMany()) {
			List objectValues = (List) objectValue;
			for (int i = 0; i < objectValues.size(); ++i) {
				IContent content = (IContent) objectValues.get(i);
				contents.add(content);
			}
		} else {
			contents.add(objectValue);
		}
	}
	
	// Build the list of auditable, unshared and simple items in the package.
	public void computeItemTypes(EPackage ePackage, List auditables, List versionables, List simpleItems) {
		// The three base classes themselves are excluded below; only their concrete subclasses are
		// listed.
		EClass auditableEClass = RepositoryPackage.eINSTANCE.getAuditable();
		EClass versionableEClass = RepositoryPackage.eINSTANCE.getUnmanagedItem();
		EClass simpleItemEClass = RepositoryPackage.eINSTANCE.getSimpleItem();

		TreeIterator allContents = ePackage.eAllContents();
		while (allContents.hasNext()) {
			EObject eObject = (EObject) allContents.next();
			// is this a class - if so then add
			if (eObject instanceof EClass) {
				EClass clazz = (EClass) eObject;
				if ((!clazz.isAbstract())
						&& (clazz != auditableEClass)
						&& (clazz != versionableEClass)
						&& (clazz != simpleItemEClass)) {
					
					// The checks run in this order and the first match wins, so each concrete
					// class lands in at most one list.
					if (auditableEClass.isSuperTypeOf(clazz)) {
						auditables.add(ItemUtil.itemTypeFor(clazz));
					} else if (versionableEClass.isSuperTypeOf(clazz)) {
						versionables.add(ItemUtil.itemTypeFor(clazz));
					} else if (simpleItemEClass.isSuperTypeOf(clazz)) {
						simpleItems.add(ItemUtil.itemTypeFor(clazz));
					}
				}
			}
			// if diff kind of eObject - prune
			if (!(eObject instanceof EPackage)) {
				// Pruning everything except packages keeps the walk from descending into class
				// members, while nested packages are still visited.
				allContents.prune();
			}
		}	
	}
	/**
	 * Check if the versions agree or not.
	 * <p>
	 * return message if they dont else returns null
	 * </p>
	 * @param packageDesc
	 * @return null or message if version mismatch
	 */
	public String checkVersion(EPackage ePackage, PackageDescription packageDesc) {
		// The local version comes from ComponentRegistry by the package's nsURI. A null server
		// version counts as a match; for example, server "2" against local "1" yields the bound
		// message.
		String clientVersion = ComponentRegistry.INSTANCE.getModelVersion(ePackage.getNsURI());
		String serverVersion = packageDesc.getVersion();
		if ((serverVersion != null) && (!(serverVersion.equals(clientVersion)))) {
			String errorStr = Messages.getServerString("ReplicationUtil.ServerClientVersionMismatch"); //$NON-NLS-1$
			errorStr = NLS.bind(errorStr, packageDesc.getNsURI(), 
					new Object[] {serverVersion, clientVersion}
			);
			return errorStr;
		}
		return null;
	}
		
	/**
	 * A failing describe() is swallowed, leaving the empty list, so the method then returns an
	 * empty map.
	 */
	public HashMap refreshPackages(IRepositoryRemoteService repoService) throws TeamRepositoryException {
		List packagesList = new ArrayList(100);
		try { 
			ServerDescription serverDescription = repoService.describe();
			packagesList = serverDescription.getPackageDescriptions();
		} catch (TeamRepositoryException e) {
			// ignore
		}
		HashMap packageDescriptions = new HashMap();
		Set unknownPackageURIs = new HashSet();
		
		// construct list.
		packageDescriptions.clear();
		// For each description, the package is first loaded from its Java class, and the nsURI is
		// noted as unknown only if that fails. The map is keyed by nsURI, so a later duplicate
		// replaces an earlier one.
		for (int i = 0; i < packagesList.size(); i ++) {
			PackageDescription description = (PackageDescription) packagesList.get(i);
			// first load registry using java uri.
			loadEPackageUsingJavaOrResourceURI(description);

			if (!isEPackageRegistered(description.getNsURI())) {
				unknownPackageURIs.add(description.getNsURI());
			}
			// store the package description in list
			packageDescriptions.put(description.getNsURI(), description);
		}				
		
		// make one attempt to load the package from the server.
		if (!unknownPackageURIs.isEmpty()) {
			// All unknown namespaces are fetched in a single call. registerEPackage leaves any
			// existing registration in place.
			String[] packageURIs = (String[]) unknownPackageURIs.toArray(new String[unknownPackageURIs.size()]);
			EPackage[] newPackages = getPackages(repoService, packageURIs);
			for (int i = 0; i < newPackages.length; i ++) {
				registerEPackage(newPackages[i].getNsURI(), newPackages[i]);
			}
			return packageDescriptions;
		}
		return packageDescriptions;
	}
	
	
	/**
	 * Gets a list of packages from the server.
	 * 
	 * @param packageNameSpaces -
	 *            a list of package names - nsURIs to fetch.
	 * @return the list of packages on the server.
	 * @throws TeamRepositoryException
	 */
	public EPackage[] getPackages(IRepositoryRemoteService repoService, String[] packageNameSpaces) throws TeamRepositoryException {
		// Each returned string is parsed into one package. A parse failure on any entry aborts the
		// whole batch with a TeamRepositoryException.
		String[] packageContents = repoService.fetchDynamicPackages(packageNameSpaces);
		EPackage[] dynamicPackages = new EPackage[packageContents.length];
		for (int i = 0; i < packageContents.length; ++i) {
			try {
				dynamicPackages[i] = demarshal(packageContents[i]);
			} catch (IOException e) {
				throw new TeamRepositoryException(Messages.getServerString("ReplicationUtil.ErrorRetrievingEPackagesFromServer"), e); //$NON-NLS-1$
			}
		}
		return dynamicPackages;
	}
	
	private EPackage demarshal(String packageContents) throws IOException {
		// The XMI text is encoded as UTF-8 bytes. The resource URI is only a fixed name, because
		// the data is loaded from the stream.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(packageContents.getBytes("UTF-8")); //$NON-NLS-1$
		Resource resource = (new XMIResourceFactoryImpl()).createResource(URI.createURI("DynamicEPackage")); //$NON-NLS-1$
		// reject DOCTYPE declarations so no external entities are resolved
		Map parserFeatures = new HashMap();
		parserFeatures.put("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE); //$NON-NLS-1$
		Map loadOptions = new HashMap();
		loadOptions.put(XMLResource.OPTION_PARSER_FEATURES, parserFeatures);
		resource.load(inputStream, loadOptions);
		// The first root object is taken as the package; an empty resource makes get(0) throw.
		return (EPackage) resource.getContents().get(0);
	}
	
	public boolean isEPackageRegistered(String nsURI) {
		return EPackage.Registry.INSTANCE.containsKey(nsURI);
	}
	
	/**
	 * An existing registration under the package's own nsURI is never replaced; otherwise the
	 * package is stored under the given key.
	 */
	public void registerEPackage(String nsURI, EPackage ePackage) {
		// check that package is not already registered.
		if (!isEPackageRegistered(ePackage.getNsURI())) {
			EPackage.Registry.INSTANCE.put(nsURI, ePackage);
		}
	}
	
	/**
	 * Does nothing when the namespace is already registered, and also when the description has no
	 * Java URI.
	 */
	public void loadEPackageUsingJavaOrResourceURI(PackageDescription packageDescription) {
		if (!isEPackageRegistered(packageDescription.getNsURI())) {
			String javaURI = packageDescription.getJavaURI();
			loadEPackageUsingJavaURI(packageDescription.getNsURI(), javaURI);
		}
	}
	
	private void loadEPackageUsingJavaURI(String nsURI, String javaURI) {
		if (javaURI != null) {
			EPackage ePackage = getEPackageInstance(javaURI);
			if (ePackage != null) {
				registerEPackage(nsURI, ePackage);
			}
		}
	}
	
	/**
	 * Gets the EPackage of the javaURI, returns null if not found, even if an exception is thrown.
	 */
	public EPackage getEPackageInstance(String javaURI) {
		// For example, "a/b/CPackage" becomes the class name "a.b.CPackage".
		String className = javaURI.replace('/', '.');
		try {
			// Loads the class through this class's loader and reads its static eINSTANCE field, so
			// no receiver is needed. The three listed exceptions yield null, while a field value
			// that is not an EPackage throws ClassCastException.
			Class javaClass = ReplicationUtil.class.getClassLoader().loadClass(className);
			Field field = javaClass.getField("eINSTANCE");
			Object result = field.get(null);
			return (EPackage)result;
		} catch (ClassNotFoundException e) {
			// ignore
			return null;
		} catch (IllegalAccessException e) {
			// ignore
			return null;
		} catch (NoSuchFieldException e) {
			// ignore
			return null;
		}
	}
	
}
