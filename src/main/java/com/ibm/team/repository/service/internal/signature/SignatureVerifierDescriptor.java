/*
 * Describes one signatureVerifier extension element. checkElement requires a label attribute and
 * exactly one child element. processChild turns an extensionService child into a descriptor typed
 * to ISignatureVerifier, and getExtensionServiceElementDescriptor hands that descriptor out.
 */
package com.ibm.team.repository.service.internal.signature;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.signature.ISignatureVerifier;

import org.eclipse.core.runtime.IConfigurationElement;

public class SignatureVerifierDescriptor extends AbstractElementDescriptor {

    private static final String NAME = "signatureVerifier"; //$NON-NLS-1$

    private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$

    /**
     * This field is assigned only when an extensionService child is processed. Until then the
     * getter returns null.
     */
    private IExtensionServiceElementDescriptor<ISignatureVerifier> serviceDescriptor;

    public SignatureVerifierDescriptor(IConfigurationElement element) {
        super(element, NAME);
    }

    public IExtensionServiceElementDescriptor<ISignatureVerifier> getExtensionServiceElementDescriptor() {
        return serviceDescriptor;
    }

    @Override
    protected void checkElement() {
        // The base checks run first, then the label attribute must be set, then the child count
        // must be exactly one.
        super.checkElement();
        checkLabelAttribute();
        checkChildren();
    }

    private void checkLabelAttribute() {
        String label = getLabelAttribute();
        checkAttributeIsSet(label, LABEL_ATTRIBUTE);
    }

    private void checkChildren() {
        int children = getNumberOfChildren();
        // Only the number of children is checked, not their names. With zero or two or more
        // children, an IllegalArgumentException is thrown. Its message names the bundle, this
        // element and the expected extensionService child.
        if (children != 1) {
            final String pattern =
                "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
            String bundleSymbolicName = getBundleSymbolicName();
            String elementName = getElementName();
            // The bundle name fills the first placeholder, and the array fills the second and
            // third.
            String message =
                NLS.bind(pattern, bundleSymbolicName, new Object[] { elementName,
                                                "extensionService" }); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
    }

    public String getLabelAttribute() {
        return getAttribute(LABEL_ATTRIBUTE);
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The child name is matched ignoring case. Any other child goes to the base class
        // handling.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            processExtensionServiceElementDescriptor(child);
        }
        else {
            super.processChild(child);
        }
    }

    private void processExtensionServiceElementDescriptor(IConfigurationElement child) {
        serviceDescriptor =
            new ExtensionServiceElementDescriptor<ISignatureVerifier>(child,
                                                                      ISignatureVerifier.class);
    }
}
