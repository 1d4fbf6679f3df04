/*
 * Copies five server configuration properties into a JSON object for the web UI, each under a key
 * qualified by this service's component id. getInitializationData names the properties, the
 * one-argument addProperty reads each value, and the two-argument overload qualifies the key
 * before storing the value.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class ConfigPropertyInitializer extends AbstractService implements IWebUIInitializer {

	private static final String REPO_URL_HTTP_PORT = "server.repourl.port.http"; //$NON-NLS-1$

	private static final String REPO_URL_HTTPS_PORT = "server.repourl.port.https"; //$NON-NLS-1$

	private static final String WEB_HELPURI = "web.helpuri"; //$NON-NLS-1$

	private static final String WEB_LOGOUTURI = "web.logouturi"; //$NON-NLS-1$
	
	private static final String WEB_SUPPRESSED_PAGES = "web.suppressedPages"; //$NON-NLS-1$

	/**
	 * The value is read with the raw key first and only afterwards is the key qualified, so the
	 * lookup uses the unqualified name.
	 */
	private void addProperty(JSONObject configProperties, String key) {
		String value = this.getStringConfigProperty(key);
		addProperty(configProperties, key, value);
	}

	private void addProperty(JSONObject configProperties, String key,
			String value) {
		key = createQualifiedKey(key);
		configProperties.put(key, value);
	}
	
	private String createQualifiedKey(String key) {
		String componentId = getComponentId();
		// String.valueOf turns a null component id into "null", so the key then begins "null."
		// instead of failing; for example, component id "x" and key "web.helpuri" give
		// "x.web.helpuri".
		StringBuilder builder = new StringBuilder(String.valueOf(componentId));
		builder.append('.').append(key);
		String qualifiedKey = builder.toString();
		return qualifiedKey;
	}
	
	@Override
	public JSONObject getInitializationData() {
		JSONObject configProperties = new JSONObject();
		addProperty(configProperties, REPO_URL_HTTP_PORT);
		addProperty(configProperties, REPO_URL_HTTPS_PORT);
		addProperty(configProperties, WEB_HELPURI);
		addProperty(configProperties, WEB_LOGOUTURI);
		addProperty(configProperties, WEB_SUPPRESSED_PAGES); 
		return configProperties;
	}

	
}
