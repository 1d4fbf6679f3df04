package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The implementation of the model object <em>Package</em>: the namespace URI and version of one
 * EMF package whose items an export archive holds.
 */
public class PackageImpl extends EObjectImpl implements com.ibm.team.repository.migration.internal.export.Package {

	/** The default namespace URI. */
	protected static final String NAMESPACE_URI_EDEFAULT = null;

	/** The default version. */
	protected static final String VERSION_EDEFAULT = null;

	/**
	 * Null is the default, and eIsSet counts the feature as set only when it is non-null, so
	 * setting null is the same as unsetting it.
	 */
	protected String namespaceURI = NAMESPACE_URI_EDEFAULT;

	protected String version = VERSION_EDEFAULT;

	/** Creates an empty package record; use the export factory. */
	protected PackageImpl() {
		super();
	}

	/**
	 * EMF reflection uses this class to resolve the feature ids that eGet, eSet, eUnset and eIsSet
	 * switch on.
	 */
	protected EClass eStaticClass() {
		return ExportPackage.Literals.PACKAGE;
	}

	/** @return the namespace URI of the package */
	public String getNamespaceURI() {
		return namespaceURI;
	}

	/** Sets the namespace URI of the package. */
	public void setNamespaceURI(String newNamespaceURI) {
		// The old value is kept before the assignment so the SET notification carries both the old
		// and the new value.
		String oldNamespaceURI = namespaceURI;
		namespaceURI = newNamespaceURI;
		// The notification is only built when some adapter listens.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExportPackage.PACKAGE__NAMESPACE_URI, oldNamespaceURI, namespaceURI));
	}

	/** @return the version of the package's model */
	public String getVersion() {
		return version;
	}

	/** Sets the version of the package's model. */
	public void setVersion(String newVersion) {
		String oldVersion = version;
		version = newVersion;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExportPackage.PACKAGE__VERSION, oldVersion, version));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				return getNamespaceURI();
			case ExportPackage.PACKAGE__VERSION:
				return getVersion();
		}
		// Ids that are not features of this class fall through to the inherited handling.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				// A value that is not a String fails here with a ClassCastException.
				setNamespaceURI((String)newValue);
				return;
			case ExportPackage.PACKAGE__VERSION:
				setVersion((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				// Unsetting goes through the setter, so listeners get a SET notification back to
				// null.
				setNamespaceURI(NAMESPACE_URI_EDEFAULT);
				return;
			case ExportPackage.PACKAGE__VERSION:
				setVersion(VERSION_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				return namespaceURI != null;
			case ExportPackage.PACKAGE__VERSION:
				return version != null;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the inherited form, without the attribute values.
		if (eIsProxy()) return super.toString();
		return super.toString() + " (namespaceURI: " + namespaceURI + ", version: " + version + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
