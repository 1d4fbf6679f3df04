package com.ibm.team.repository.service.internal.registry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * Strategy for client-localizing extension registry.
 * <p>
 * Delegates to an OSGi registry strategy.
 * </p>
 * <p>
 * Not all methods are supported as in their OSGi counterparts:
 * <ul>
 * <li>{@link ClientLocalizingRegistryStrategy#translate(String, ResourceBundle)} - NOT SUPPORTED</li>
 * </ul>
 * </p>
 * 
 */
public class ClientLocalizingRegistryStrategy extends RegistryStrategy {
	
	private final RegistryStrategy fInternalStrategy;
	
	public ClientLocalizingRegistryStrategy(Object key) {
		// The superclass gets no storage or cache settings; every call below is forwarded to the
		// OSGi strategy created here.
		super(null, null);
		// The OSGi strategy is built with the same key as the registry's master token.
		this.fInternalStrategy = RegistryFactory.createOSGiStrategy(null, null, key);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#cacheLazyLoading()
	 */
	public boolean cacheLazyLoading() {
		return this.fInternalStrategy.cacheLazyLoading();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#cacheUse()
	 */
	public boolean cacheUse() {
		return this.fInternalStrategy.cacheUse();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#createExecutableExtension(org.eclipse.core.runtime.spi.RegistryContributor, java.lang.String, java.lang.String)
	 */
	public Object createExecutableExtension(RegistryContributor defaultContributor, String className, String keyName) throws CoreException {
		return this.fInternalStrategy.createExecutableExtension(defaultContributor, className, keyName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#debug()
	 */
	public boolean debug() {
		return this.fInternalStrategy.debug();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#debugRegistryEvents()
	 */
	public boolean debugRegistryEvents() {
		return this.fInternalStrategy.debugRegistryEvents();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#getContainerTimestamp()
	 */
	public long getContainerTimestamp() {
		return this.fInternalStrategy.getContainerTimestamp();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#getContributionsTimestamp()
	 */
	public long getContributionsTimestamp() {
		return this.fInternalStrategy.getContributionsTimestamp();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#getXMLParser()
	 */
	public SAXParserFactory getXMLParser() {
		return this.fInternalStrategy.getXMLParser();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#log(org.eclipse.core.runtime.IStatus)
	 */
	public void log(IStatus status) {
		this.fInternalStrategy.log(status);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#onStart(org.eclipse.core.runtime.IExtensionRegistry)
	 */
	public void onStart(IExtensionRegistry registry) {
		this.fInternalStrategy.onStart(registry);
	}
	
	/*
	 * The delegate's onStart(IExtensionRegistry, boolean) is invoked
	 * reflectively; if it is missing or fails, the call is silently skipped.
	 */
	public void onStart(IExtensionRegistry registry, boolean loadedFromCache) {
		try {
			Class<?> clazz = this.fInternalStrategy.getClass();
			Method onStart = clazz.getMethod("onStart", IExtensionRegistry.class, boolean.class);
			onStart.invoke(this.fInternalStrategy, registry, loadedFromCache);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#onStop(org.eclipse.core.runtime.IExtensionRegistry)
	 */
	public void onStop(IExtensionRegistry registry) {
		this.fInternalStrategy.onStop(registry);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#scheduleChangeEvent(java.lang.Object[], java.util.Map, java.lang.Object)
	 */
	public void scheduleChangeEvent(Object[] listeners, Map deltas, Object registry) {
		this.fInternalStrategy.scheduleChangeEvent(listeners, deltas, registry);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.spi.RegistryStrategy#translate(java.lang.String, java.util.ResourceBundle)
	 */
	public String translate(String key, ResourceBundle resources) {
		// Every key is returned unchanged, so "%name" stays "%name"; localization is done later by
		// the localizing wrappers through the bundle localization service.
		return key; // we don't support translation here
	}

}
