/*
 * Reads a license activation key element from an extension and resolves its file attribute to a
 * URL when the element is checked.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class LicenseKeyElementDescriptor extends AbstractElementDescriptor {

    private static final String ATTRIBUTE_FILE = "file";  //$NON-NLS-1$

    private static final String NAME = "licenseActivationKey"; //$NON-NLS-1$

    private URL keyURL;

    public LicenseKeyElementDescriptor(IConfigurationElement element) {
        super(element, NAME);
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        String fileString = getAttribute(ATTRIBUTE_FILE);
        String pluginId = getElement().getNamespaceIdentifier();
        Bundle bundle = Platform.getBundle(pluginId);
        IPath path = new Path(fileString);
        // First looks for the path inside the bundle that contributed the element. Only if that
        // finds nothing is the attribute parsed as a full URL, such as a file: URL outside any
        // bundle. A string that is neither raises IllegalArgumentException naming it.
        keyURL = FileLocator.find(bundle, path, null);
        if (keyURL == null) {
            try {
                keyURL = new URL(fileString);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("LicenseKeyElementDescriptor.ErrorActivationKeyNotFound"), fileString), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns the URL resolved by checkElement; it is null until that method has run.
     */
    public URL getKeyURL() {
        return keyURL;
    }
}
