package com.ibm.team.repository.service;

import com.ibm.team.repository.common.json.JSONObject;

/**
 * Supplies the data a web bundle needs to start.
 */
public interface IWebUIInitializer {

	/**
	 * Get the initialization data for the web bundle.
	 * 
	 * @return a JSONObject containing all the information the UI needs to
	 *         initialize itself
	 */
	public JSONObject getInitializationData();

}
