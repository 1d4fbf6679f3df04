/*
 * Collects the "regex" children of a "uriPrefix" element into compiled patterns, and answers
 * whether a relative URI matches any of them. A child without a value attribute gets a warning and
 * is passed to the parent class. A value that does not compile is logged as an error and skipped,
 * so only valid patterns are ever stored.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IConfigurationElement;

public class UriPrefixDescriptor extends AbstractElementDescriptor implements IUriPrefixDescriptor {

	private static final String REGEX_ELEMENT_NAME = "regex"; //$NON-NLS-1$
	private static final String REGEX_VALUE_ATTR = "value"; //$NON-NLS-1$
	
	/**
	 * Created in initialize and used as its own lock by printOn, processChild and matchesUri, so
	 * those calls need initialize to have run first.
	 */
	Collection<Pattern> regexList;


	public UriPrefixDescriptor(IConfigurationElement element) {
		super(element, IUriPrefixDescriptor.ELEMENT);
	}

	@Override
	 protected void checkElement() {
	     super.checkElement();
	}


	@Override
	protected void initialize() {
		super.initialize();
		
	    regexList = new ArrayList<Pattern>(5);
	}

	@Override
	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		
		synchronized (regexList) {
			for (Pattern pat : regexList)
				printOn(buffer, REGEX_VALUE_ATTR, pat.toString());
		}
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		if (child.getName().equalsIgnoreCase(REGEX_ELEMENT_NAME)) {
			String value = child.getAttribute(REGEX_VALUE_ATTR);
			// A regex child without a value is reported and then handled as an ordinary child. It
			// contributes no pattern.
			if (value == null) {
	            String msg = NLS.bind(
	                    Messages.getServerString("UriPrefixDescriptor.ErrorMissingAttr"), //$NON-NLS-1$
	                    REGEX_VALUE_ATTR,
	                    new Object[] { REGEX_ELEMENT_NAME }
	            );
	            logWarning(msg);
				super.processChild(child);
				return;
			}
			synchronized (regexList) {
				try {
		            Pattern pattern = Pattern.compile(value);
		            regexList.add(pattern);
		        }
		        catch (PatternSyntaxException ex) {
		            String msg = NLS.bind(
		                    Messages.getServerString("UriPrefixDescriptor.ErrorRegexp"), //$NON-NLS-1$
		                    value,
		                    new Object[] { ex.getMessage() }
		            );
		            logError(msg, ex);
		        }
			}
		}
		else
			super.processChild(child);
	}

	/**
	 * String.matches needs the whole URI to match, not just its start. For example, the pattern
	 * "foo/.*" accepts "foo/bar" but not "x/foo/bar". An empty list answers false. A null URI
	 * throws when there is at least one pattern to test.
	 */
	public boolean matchesUri(String relativeUri) {
		synchronized (regexList) {
			for (Pattern regex : regexList) {
				// The pattern text is compiled again on each call, and the first pattern that
				// matches ends the search.
				if (relativeUri.matches(regex.pattern()))
					return true;
			}
		}
		return false;
	}
}
