/*
 * Reads the component versions a client declares in the X-com-ibm-team-configuration-versions
 * header of the current request, and compares one of them with a required version. Requests with
 * no HTTP request, no header, or no entry for the component yield null from the lookup, and the
 * comparison then answers true.
 */
package com.ibm.team.repository.service.internal;

import javax.servlet.http.HttpServletRequest;

public class ComponentConfigurationContext {

	
	public static String requestingConfiguration(String componentId) {
		TeamServiceContext context = TeamServiceContext.getCurrent();
		HttpServletRequest httpServletRequest = context.getHttpServletRequest();
		if (httpServletRequest == null)
			// no client information for a configuration related request
			return null;
		String configurationsHeader = httpServletRequest.getHeader("X-com-ibm-team-configuration-versions"); //$NON-NLS-1$
		if (configurationsHeader != null) {
			String[] configurations = configurationsHeader.split(","); //$NON-NLS-1$
			for (String configuration : configurations) {
				// Entries have the form componentId=version and are separated by commas, for
				// example "a=2.1, b=3"; entries without an equals sign are skipped, and the first
				// matching id wins.
				String[] split = configuration.split("="); //$NON-NLS-1$
				if (split.length < 2)
					continue;
				String configurationComponentId = split[0].trim();
				String configurationVersion = split[1].trim();
				if (componentId.equals(configurationComponentId))
					return configurationVersion;
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * Compares part by part, treating missing parts as 0: client "2.1" against (2, 0, 1) returns
	 * true at the second part since 1 > 0, while client "2" against the same parts runs out of
	 * parts and then fails on the trailing 1.
	 */
	public static boolean requestingConfigurationGreaterOrEqual(String componentId, int... compareVersionParts) {
		String versionString = requestingConfiguration(componentId);
		if (versionString == null)
			// no client information for a configuration related request
			return true;
		String[] versionPartStrings = versionString.split("\\."); //$NON-NLS-1$
		int count = 0;
		for (String versionPartString : versionPartStrings) {
			try {
				Integer versionPart = Integer.parseInt(versionPartString);
				int compareVersionPart = 0;
				if (count < compareVersionParts.length) {
					compareVersionPart = compareVersionParts[count];
				}
				if (versionPart < compareVersionPart)
					return false;
				if (versionPart > compareVersionPart)
					return true;
				count++;
			} catch (NumberFormatException e) {
				// version cannot be parsed => fall back to false as it is more restrictive
				return false;
			}
		}
		while (count < compareVersionParts.length) {
			// all remaining compareVersionParts have to be 0
			if (compareVersionParts[count++] != 0)
				return false;
		}
		return true;
	}
	
	
}
