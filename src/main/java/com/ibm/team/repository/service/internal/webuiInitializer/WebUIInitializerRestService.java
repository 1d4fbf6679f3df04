/*
 * Serves the web UI's initialization request. activate creates and starts the initializer
 * registry. Each request asks every registered initializer for its JSON data, keys that data by
 * the extension's id, and wraps the combined object in a SOAP-like envelope before writing it.
 * deactivate stops and clears the registry, so service must only run between activate and
 * deactivate.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebUIInitializerRestService extends AbstractService implements IWebUIInitializerRestService {
	
	private final static String SOAPENV_BODY = "soapenv:Body"; //$NON-NLS-1$

	private final static String RESPONSE = "response"; //$NON-NLS-1$

	private final static String RETURN_VALUE = "returnValue"; //$NON-NLS-1$
	
	private final static String VALUE = "value"; //$NON-NLS-1$
	
	private final static String TEXT_JSON = "text/json"; //$NON-NLS-1$
	
	private static Log logger = LogFactory.getLog(WebUIInitializerRestService.class);
	
	/**
	 * Set in activate and cleared in deactivate; service dereferences it directly.
	 */
	private WebUIInitializerRegistry registry;

	@Override
	protected void activate() {
		super.activate();
		registry = new WebUIInitializerRegistry();
		registry.start();
	}
	
	@Override
	protected void deactivate() {
		registry.stop();
		registry = null;
		super.deactivate();
	}
	
	@Override
	public void service(String method, String uri,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		
		
		// Content type and encoding are set before getWriter, because the servlet API fixes the
		// writer's character encoding when getWriter is called.
		response.setContentType(TEXT_JSON);
		response.setCharacterEncoding("utf-8"); //$NON-NLS-1$
		Writer writer = response.getWriter();
		
		// collect the initialization data from all the WebUIInitializers
		JSONObject intializationDataArray = new JSONObject();
		Iterator<IWebUIInitializerElementDescriptor> itr = registry.iterator();
		while(itr.hasNext()) {
			IWebUIInitializerElementDescriptor descriptor = itr.next();
			IExtensionServiceElementDescriptor<IWebUIInitializer> extensionServiceElementDescriptor =
				descriptor.getExtensionServiceElementDescriptor();
			try {
				// A null implementation is logged as a warning and a lookup failure as an error;
				// in both cases that initializer's id is left out and the loop continues with the
				// rest.
				IWebUIInitializer initializer = extensionServiceElementDescriptor.getImplementation();
				if(initializer != null) {
					JSONObject initializationData = initializer.getInitializationData();
					// Each entry is keyed by the descriptor's id, so two descriptors with the same
					// id leave only the later one's data.
					intializationDataArray.put(descriptor.getIdAttribute(), initializationData);
				} else {
					String message = String.format("The IWebUIInitializer is unavailable: %s", extensionServiceElementDescriptor);
					logger.warn(message);
				}
			} catch (TeamServiceRegistryException e) {
				String message = String.format("Failed to get the IWebUIInitializer implementation from the descriptor: %s", extensionServiceElementDescriptor);
				logger.error(message, e);
			}
		}

		// simulate wrapping the json object in soap
		JSONObject envelope = new JSONObject();
		JSONObject soapBody = new JSONObject();
		JSONObject resp = new JSONObject();
		JSONObject value = new JSONObject();
		
		// The resulting shape is {"soapenv:Body":{"response":{"returnValue":{"value":{id: data,
		// ...}}}}}.
		value.put(VALUE, intializationDataArray);
		resp.put(RETURN_VALUE, value);
		soapBody.put(RESPONSE, resp);
		envelope.put(SOAPENV_BODY, soapBody);
		
		envelope.serialize(writer, true);

	}

}
