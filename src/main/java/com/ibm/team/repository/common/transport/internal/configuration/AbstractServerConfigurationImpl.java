package com.ibm.team.repository.common.transport.internal.configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Provides low-level configuration operations.
 * <p />
 * Subclasses are responsible for providing implementations of the following "abstract" methods
 * <ul>
 * <li>{@link #primGetValue(String)}</li>
 * <li>{@link #primPutValue(String, Object)}</li>
 * <li>{@link #primPutValue(String, Object, Object)}</li>
 * <li>{@link #primContainsKey(String)}</li>
 * </ul>
 */
public abstract class AbstractServerConfigurationImpl {

	/**
	 * @param key
	 * @return <code>true</code> if the configuration store defines a config value for the given key
	 */
	protected abstract boolean primContainsKey(String key);

	/**
	 * Obtains a value from the configuration store.
	 *
	 * @param property The property name
	 *
	 * @return return the property value, or <code>null</code> if no {@link Object} exists for this property
	 */
	protected abstract Object primGetValue(String property);

	/**
	 * Stores a value at this property.
	 *
	 * @param property The property name
	 * @param value The value to store
	 *
	 * @return the previous value for this property, if any.
	 */
	protected abstract Object primPutValue(String property, Object value);

	/**
	 * Updates this property.
	 *
	 * @param property The property name
	 * @param value The value to store
	 * @param defaultValue default value if value is <code>null</code>
	 *
	 * @return the previous value for this property, if any.
	 */
	protected abstract Object primPutValue(String property, Object value, Object defaultValue);

	/**
	 * Loads properties from the given location.
	 *
	 * @param location the location to load the properties from, must not be <code>null</code>
	 * @exception IOException if there is a problem loading the properties.
	 */
	public abstract void loadProperties(String location) throws IOException;

	public AbstractServerConfigurationImpl() {
		super();
	}

	/**
	 * Determine if a particular configuration entry is contained in the configuration.
	 */
	public boolean containsKey(String key) {
		// Lookup is left entirely to the subclass store.
		return primContainsKey(key);
	}

	/**
	 * Adds a value to a property.
	 *
	 * If the property does not exist, a list containing the value is stored.
	 * If the existing value is not a list, it is wrapped in one.
	 *
	 * Then the new element is added to the list resulting from above.
	 *
	 * @param property to add the value to
	 * @param value to add to the list
	 */
	public void addProperty(String property, Object value) {
		Object oldValue = primGetValue(property);
		List valueList;
		if (oldValue == null) {
			// need value wrapped in format
			valueList = new ArrayList();
			primPutValue(property, valueList);
		} else if (oldValue instanceof List) {
			// An existing list is changed in place; whether that reaches the store depends on the
			// list the store returned.
			valueList = (List) oldValue;
		} else {
			// value wrapped in format
			valueList = new ArrayList(Collections.singletonList(oldValue));
			primPutValue(property, valueList);
		}
		valueList.add(value);
	}

	/**
	 * Store a configuration entry value.
	 * If the value does not yet exist, it is added (key-value insertion). If an earlier
	 * value exists for this property, it is updated (key-value update - WITHOUT current
	 * value check). The value is stored as its string form.
	 */
	public void setProperty(String property, Object value) {
		// Anything non-null is stored as its toString form, so a later getProperty returns a
		// String, not the original type.
		String stringValue = value != null ? value.toString() : null;
		primPutValue(property, stringValue);
	}

	/**
	 * Obtain a (non-list) configuration entry value.
	 */
	public Object getProperty(String property) {
		return primGetValue(property);
	}

	/**
	 * Obtain the configuration entry values having the given common prefix.
	 * Not implemented; always throws {@link IllegalArgumentException}.
	 */
	public Properties getProperties(String property) {
		throw new IllegalArgumentException("Not yet implemented."); //$NON-NLS-1$
	}

	/**
	 * Obtain the string value from the configuration entry.
	 */
	public String getString(String property) {
		// The cast throws ClassCastException if the store holds a non-String value.
		return (String) primGetValue(property);
	}

}
