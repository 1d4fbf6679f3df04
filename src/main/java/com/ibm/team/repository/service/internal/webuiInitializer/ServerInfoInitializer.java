package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.internal.IServerStatusRestService;
import com.ibm.team.repository.service.internal.IServerStatusRestService.ParamsServiceNames;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.sql.Connection;
import java.util.List;

/**
 * Reports product version, build id, a count of service errors and whether a database connection
 * can be obtained.
 */
public class ServerInfoInitializer extends AbstractService implements IWebUIInitializer {

	// Constants
	private static final String REPO_INIT_SUCCESS = "repoInitSuccess"; //$NON-NLS-1$
	/**
	 * Key of the request body sent to the status service, holding the list of service interface
	 * names.
	 */
	private static final String SERVICE_NAMES = "serviceNames"; //$NON-NLS-1$
	private static final String SERVICES_INIT_SUCCESS = "servicesInitSuccess"; //$NON-NLS-1$
	private static final String BUILD_ID = "buildId"; //$NON-NLS-1$
	private static final String VERSION = "version"; //$NON-NLS-1$

	/**
	 * Gets the product specific initialization data
	 * 
	 * @return the json object containing initialization data
	 */
	@Override
	public JSONObject getInitializationData() {
		JSONObject serverInfo = new JSONObject();

		serverInfo.put(VERSION, RepoServiceBundleActivator.getProductVersion());
		serverInfo.put(BUILD_ID, RepoServiceBundleActivator.getBuildId());

		// Check whether any Repository Services have an error.
		serverInfo.put(SERVICES_INIT_SUCCESS, getServiceErrorStatus());

		// Check whether could successfully connect to the database
		serverInfo.put(REPO_INIT_SUCCESS, getRepositoryErrorStatus());

		return serverInfo;
	}

	// PRIVATE

	/**
	 * Determine whether any Repository Services have an error.
	 * 
	 * @return number of service that have error status
	 */
	private int getServiceErrorStatus() {
		int errCount = 0;

		try {
			// Get the REST service
			IServerStatusRestService serverStatusRestService = super.getService(IServerStatusRestService.class);
			ComponentDTO[] components = serverStatusRestService.getComponents();

			// Status is requested one component at a time, posting that component's service names
			// as a JSON string.
			for (ComponentDTO component : components) {
				List<?> serviceList = component.getServices();
				ServiceDTO[] services = serviceList.toArray(new ServiceDTO[serviceList.size()]);
				JSONObject jsonServicesObj = new JSONObject();
				JSONArray jsonServicesArray = new JSONArray();
				for (ServiceDTO service : services) {
					String serviceName = service.getInterfaceName();
					jsonServicesArray.add(serviceName);
				}
				jsonServicesObj.put(SERVICE_NAMES, jsonServicesArray);

				ParamsServiceNames psn = new ParamsServiceNames();
				psn.jsonString = jsonServicesObj.toString();
				StatusDTO[] status = serverStatusRestService.postStatusForServices(psn);

				for (StatusDTO serviceStatus : status) {
					if (serviceStatus.getCode().equals(StatusCode.ERROR_LITERAL)) {
						errCount += 1;
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// do not increment errCount
		}

		return errCount;
	}

	/**
	 * Determines whether the client can successfully connect to the database.
	 * 
	 * @return true just in case it was able to access the database ok
	 */
	private boolean getRepositoryErrorStatus() {
		try {
			// Both a missing pool service and a failed connection give false; neither is rethrown.
			IConnectionPoolService connectionPoolService = OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
			IConnectionPool pool = connectionPoolService.getConnectionPool();
			try {
				Connection connection = pool.getConnection();
				pool.releaseConnection(connection);
				return true;
			} catch (TeamRepositoryException e) {
				// Ignore and return false below
			}
			return false;
		} catch (TeamServiceRegistryException e) {
			return false;
		}
	}
}
