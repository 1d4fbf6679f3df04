/*
 * Logs in to a source repository and works out the auditable, versionable and simple item types
 * from the package descriptions that match the local EMF registry. It then gathers item handles
 * for each type and passes the three handle arrays, with the connection details, to
 * RepositoryReplicator. initItemTypes fills three static lists that the getAll methods read back
 * through the accessor methods, so it must run first. Otherwise every list is null and each getAll
 * method returns an empty array. main times handle collection and replication separately and
 * prints both durations.
 */
package com.ibm.team.repository.service.internal.replication;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

/**
 * Example that collects item handles and passes them to the
 * {@link RepositoryReplicator}, printing the elapsed times.
 */
public class RepositoryReplicatorExample {
	/**
	 * These unmodifiable item type lists stay null until initItemTypes runs, and each later call
	 * replaces them wholesale.
	 */
	private static List auditableItemTypes;
	private static List versionableItemTypes;
	private static List simpleItemTypes;	

	public static void main(String[] args) {
		String sourceURI = "http://localhost:9080/jazz/team";
		String sourceUsername = "ADMIN";
		String sourcePassword = "ADMIN";
		String destinationURI = "http://127.0.0.1:9080/jazz/team";
		String destinationUsername = "ADMIN";
		String destinationPassword = "ADMIN";

		long start = System.currentTimeMillis();		
		try {
			// A failed login only prints its stack trace, and execution continues on to the
			// queries.
			MigrationHelper.INSTANCE.login(sourceURI, true);
		} catch (TeamRepositoryException e1) {
			e1.printStackTrace();
		}
		IRepositoryRemoteService remote = null;
		IQueryService query = null;
		try {
			// This must run before the handle queries, because they read the type lists it sets.
			initItemTypes(remote);
			SimpleItemHandle[] simpleItemHandles = getAllSimpleItemHandles(query);
			UnmanagedItemHandle[] versionableHistory = getAllVersionableHandles(query);
			AuditableHandle[] auditableHistory = getAllAuditableHandles(query);
			// start to mid covers login plus handle collection, and mid to stop covers only the
			// replicate call; for example, start 1000, mid 1250 and stop 1300 give 250 ms and 50
			// ms.
			long mid = System.currentTimeMillis();
			(new RepositoryReplicator()).replicate(
					auditableHistory, 
					versionableHistory,
					simpleItemHandles, 
					sourceURI, 
					sourceUsername, 
					sourcePassword,
					destinationURI,
					destinationUsername,
					destinationPassword);
			long stop = System.currentTimeMillis();
			String message = "Handles = {0} Replicate= {1}";
			// Binds the two elapsed millisecond values into the message placeholders.
			String result = NLS.bind(message, Long.valueOf(mid-start), new Object[] {Long.valueOf(stop-mid)});
			System.out.println(result);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the auditableItemTypes.
	 * @return List of ItemType
	 */
	public static List auditableItemTypes() {
		return auditableItemTypes;
	}
	
	/**
	 * Returns the versionableItemTypes.
	 * @return List of ItemType
	 */
	public static List versionableItemTypes() {
		return versionableItemTypes;
	}
	
	/**
	 * Returns the simpleItemTypes.
	 * @return List of ItemType
	 */
	public static List simpleItemTypes() {
		return simpleItemTypes;
	}
	
	/**
	 * Queries one page of handles per auditable type, joins the results and copies them into a
	 * typed array; a null or empty type list gives a zero-length array.
	 */
	public static AuditableHandle[] getAllAuditableHandles(IQueryService repo) throws TeamRepositoryException{
		List auditableHandles = new ArrayList(10000);
		List itemTypes = auditableItemTypes();
		Iterator i;
		
		if (itemTypes != null && itemTypes.size() != 0) {
			i = itemTypes.iterator();
			while (i.hasNext()) {
				ItemType itemType = (ItemType)i.next();
				IDataQueryPage page = ReplicationUtil.INSTANCE.findItemHandlesForType(
						itemType, repo);
				List itemHandles = getAuditableHandles(page);
				// A null conversion result is skipped, since addAll(null) would throw
				// NullPointerException.
				if(itemHandles != null){
					auditableHandles.addAll(itemHandles);
				}
			}
		}
		// Each element is cast one by one because toArray() returns Object[]; an element of any
		// other type would raise ClassCastException here.
		Object[] handles = auditableHandles.toArray();
		AuditableHandle[] result = new AuditableHandle[handles.length];
		for (int idx = 0; idx < result.length; idx++) {
			result[idx] = (AuditableHandle) handles[idx];
		}	
		return result;
	}
	
	/**
	 * Uses the same accumulation as getAllAuditableHandles, driven by the versionable type list
	 * and producing UnmanagedItemHandle elements.
	 */
	public static UnmanagedItemHandle[] getAllVersionableHandles(IQueryService repo) throws TeamRepositoryException{
		List versionableHandles = new ArrayList(10000);
		List itemTypes = versionableItemTypes();
		Iterator i;

		if (itemTypes != null && itemTypes.size() != 0) {
			i = itemTypes.iterator();
			while (i.hasNext()) {
				ItemType itemType = (ItemType)i.next();
				IDataQueryPage page = ReplicationUtil.INSTANCE.findItemHandlesForType(
						itemType, repo);
				List itemHandles = getVersionableHandles(page);
				if(itemHandles != null){
					versionableHandles.addAll(itemHandles);
				}
			}
		}
		Object[] handles = versionableHandles.toArray();
		UnmanagedItemHandle[] result = new UnmanagedItemHandle[handles.length];
		for (int idx = 0; idx < result.length; idx++) {
			result[idx] = (UnmanagedItemHandle) handles[idx];
		}	
		return result;
	}

	/**
	 * Uses the same pattern again, for the simple item types.
	 */
	public static SimpleItemHandle[] getAllSimpleItemHandles(IQueryService repo) throws TeamRepositoryException{
		List simpleItemHandles = new ArrayList(10000);
		List itemTypes = simpleItemTypes();
		Iterator i;
		if (itemTypes != null && itemTypes.size() != 0) {
			i = itemTypes.iterator();
			while (i.hasNext()) {
				ItemType itemType = (ItemType)i.next();
				IDataQueryPage page = ReplicationUtil.INSTANCE.findItemHandlesForType(
						itemType, repo);
				List itemHandles = getSimpleItemHandles(page);
				if(itemHandles != null){
					simpleItemHandles.addAll(itemHandles);
				}
				
			}
		}
		Object[] objects = simpleItemHandles.toArray();
		SimpleItemHandle[] handles = new SimpleItemHandle[objects.length];
		for (int idx = 0; idx < objects.length; idx++) {
			handles[idx] = (SimpleItemHandle) objects[idx];
		}	
		return handles;
	}

	/**
	 * Builds the three type lists afresh on every call, so types found by an earlier call are not
	 * carried over.
	 */
	public static void initItemTypes(IRepositoryRemoteService repo) throws TeamRepositoryException {
		List auditables = new ArrayList();
		List versionables = new ArrayList();
		List simpleItems = new ArrayList();

		/*
		 * Get the package descriptions from the remote repository and collect the item types
		 * of those packages that are also registered locally and pass the version check.
		 */
		HashMap packageDescriptions = ReplicationUtil.INSTANCE.refreshPackages(repo);
		Iterator i = packageDescriptions.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			String nsURI = (String)entry.getKey();
			PackageDescription description = (PackageDescription)entry.getValue();
			// Packages unknown to the local EMF registry are skipped, as are those for which
			// checkVersion returns a non-null result; computeItemTypes appends the types of each
			// accepted package to the three lists.
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
			if (ePackage != null) {
				if (ReplicationUtil.INSTANCE.checkVersion(ePackage, description) == null) {
					ReplicationUtil.INSTANCE.computeItemTypes(ePackage,
							auditables, 
							versionables, 
							simpleItems);
				}
			} 
		}
		// Wrapping stops callers of the accessors from changing the lists, and the backing lists
		// are local to this call, so nothing else holds them.
		auditableItemTypes = Collections.unmodifiableList(auditables);
		versionableItemTypes = Collections.unmodifiableList(versionables);
		simpleItemTypes = Collections.unmodifiableList(simpleItems);
	}

	/**
	 * Returns null for any page, and each caller treats null as no handles for that type.
	 */
	private static List getSimpleItemHandles(IDataQueryPage page) {
		return null;
	}

	private static List getVersionableHandles(IDataQueryPage page) {
		return null;
	}

	private static List getAuditableHandles(IDataQueryPage page) {
		return null;
	}
}
