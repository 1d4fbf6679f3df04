package com.ibm.team.repository.service.internal.signature;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.signature.nls.Messages;
import com.ibm.team.repository.service.signature.ISignatureVerifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 *
 * Registry of available {@link ISignatureVerifier}
 * contributed using the <code>signatureVerifier</code> extension point.
 *
 * Access to the exported list of signature verifiers is only valid if the registry is started ({@link #start()}).
 * However, signature verifier implementation returned from the registry is good indefinitely, as the underlying
 * {@link ExtensionServiceElementDescriptor} class ensures that the implementation is discovered/instantiated even if the
 * extension is later removed.
 *
 * This registry is <b>not</b> meant to be public API.
 *
 */
public class SignatureVerifierRegistry extends
        ExtensionRegistryReader<SignatureVerifierDescriptor> {

    /*
     * The singleton instance of the registry.
     */
    public static SignatureVerifierRegistry INSTANCE;

    /**
     * This ID and the extension point name together identify the extension point this registry
     * reads.
     */
    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    private static final String EXTENSION_POINT_ID = "signatureVerifier"; //$NON-NLS-1$

    /*
     * Map of signature verifiers available, indexed by the label attribute of the contribution.
     * Note that lookups in this map need to be synchronized on "verifierMap".
     */
    private final Map<String, SignatureVerifierDescriptor> verifierMap =
        new HashMap<String, SignatureVerifierDescriptor>(5);

    static {
        // The instance is created when the class loads, and it reads nothing until start is
        // called.
        INSTANCE = new SignatureVerifierRegistry();
    }

    private SignatureVerifierRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Get the {@link ISignatureVerifier} contributed whose <code>label</code> is provided.
     *
     * @param label - the label of the verifier which should be instantiated and returned.
     * @return the instantiated {@link ISignatureVerifier} or null, if the contribution cannot be instantiated
     *
     * @throws TeamRepositoryException - if there is no registered signature verifier with the provided label.
     */
    public ISignatureVerifier getVerifier(String label)
        throws TeamRepositoryException
    {
        // The lookup and the implementation fetch both happen under the lock, so a concurrent
        // removal cannot happen between them.
        synchronized (verifierMap) {
            SignatureVerifierDescriptor descriptor = verifierMap.get(label);
            // An unknown label, including a null one, throws instead of returning null. null is
            // kept to mean "could not instantiate".
            if (descriptor == null) {
                String unboundMsg =
                    Messages.getServerString("SignatureVerifierRegistry.VerifierDoesNotExist"); //$NON-NLS-1$
                String msg = NLS.bind(unboundMsg, label);
                throw new TeamRepositoryException(msg);
            }
            ISignatureVerifier implementation;
            try {
                implementation =
                    descriptor.getExtensionServiceElementDescriptor().getImplementation();
            }
            catch (TeamServiceRegistryException e) {
                // Registry failures are wrapped so callers handle a single exception type.
                throw new TeamRepositoryException(e);
            }
            return implementation;
        }
    }

    /**
     * @param label
     * @return true if the registry has a contribution labeled <code>label</code>
     */
    public boolean isRegisteredVerifier(String label) {
        return verifierMap.containsKey(label);
    }

    @Override
    protected SignatureVerifierDescriptor handleExtensionAdded(IConfigurationElement element)
        throws TeamServiceRegistryException,
            TeamRepositoryException
    {
        SignatureVerifierDescriptor descriptor = new SignatureVerifierDescriptor(element);
        // The duplicate check runs before the descriptor starts, so a rejected contribution never
        // starts its service descriptor.
        assertLabelNotDuplicate(descriptor);
        descriptor.getExtensionServiceElementDescriptor().start();
        // The descriptor is added only after start succeeds, so lookups never see an unstarted
        // descriptor.
        addToVerifierMap(descriptor);
        return descriptor;
    }

    private void assertLabelNotDuplicate(SignatureVerifierDescriptor descriptor)
        throws TeamRepositoryException
    {
        String label = descriptor.getLabelAttribute();
        // The check and the later put take the lock separately, so two additions with the same
        // label are not kept atomic by this method.
        synchronized (verifierMap) {
            if (verifierMap.containsKey(label)) {
                throw new TeamRepositoryException("Duplicate signature verifier label: " + label); //$NON-NLS-1$
            }
        }
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
                                          SignatureVerifierDescriptor descriptor)
        throws TeamServiceRegistryException
    {
        // The descriptor is removed from the map before it stops, so no new lookup can return a
        // stopping descriptor.
        removeFromVerifierMap(descriptor);
        descriptor.getExtensionServiceElementDescriptor().stop();
    }

    private void addToVerifierMap(SignatureVerifierDescriptor descriptor) {
        String label = descriptor.getLabelAttribute();
        synchronized (verifierMap) {
            verifierMap.put(label, descriptor);
        }
    }

    private void removeFromVerifierMap(SignatureVerifierDescriptor descriptor) {
        String label = descriptor.getLabelAttribute();
        synchronized (verifierMap) {
            verifierMap.remove(label);
        }
    }
}
