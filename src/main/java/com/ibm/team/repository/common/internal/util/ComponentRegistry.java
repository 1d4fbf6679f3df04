package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The registry of the components, read from the {@code component} elements of extension point
 * {@code com.ibm.team.repository.common.components}:
 *
 * <pre>
 * &lt;component id="com.ibm.team.repository" name="Repository"&gt;
 *     &lt;model uri="com.ibm.team.repository" version="1"/&gt;
 *     &lt;service uri="com.ibm.team.repository.common.internal.IRepositoryRemoteService" version="1"/&gt;
 * &lt;/component&gt;
 * </pre>
 *
 * The registry starts by itself on first use.
 */
public class ComponentRegistry extends ExtensionRegistryReader<IComponentElementDescriptor> implements IComponentRegistry {

    /**
     * The registry.
     */
    public static final ComponentRegistry INSTANCE = new ComponentRegistry();

    /**
     * Together with the point id below, this names the extension point read:
     * com.ibm.team.repository.common.components.
     */
    private static final String PLUGIN_ID = "com.ibm.team.repository.common"; //$NON-NLS-1$

    private static final String EXTENSION_POINT_ID = "components"; //$NON-NLS-1$

    /**
     * The constructor is private, so INSTANCE is the only registry.
     */
    private ComponentRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Creates the descriptor of a {@code component} element.
     */
    protected IComponentElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        // Called for each component element; the descriptor parses the element's model and service
        // children.
        return new ComponentElementDescriptor(element);
    }

    /**
     * Returns the descriptors of all components.
     */
    public List<IComponentElementDescriptor> getComponentDescriptors() {
        // Every lookup goes through this method, so the registry is started before any descriptor
        // is read.
        start();
        return getDescriptors();
    }

    /**
     * Returns whether a component has id {@code componentId}.
     *
     * @param componentId the component id
     * @return {@code true} when the component is declared
     */
    public boolean isComponent(String componentId) {
        // This is a linear scan with an exact, case-sensitive match. A null componentId returns
        // false, because String.equals(null) is false.
        for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
            if (descriptor.getIdAttribute().equals(componentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether a component declares the model with namespace URI {@code modelUri}.
     *
     * @param modelUri the namespace URI of a package
     * @return {@code true} when a component owns the model
     */
    public boolean isValidComponent(String modelUri) {
        return getComponentForModel(modelUri) != null;
    }

    /**
     * Returns the version of the model with namespace URI {@code modelUri}.
     *
     * @param modelUri the namespace URI of a package
     * @return the version, or {@code null} when no component declares the model
     */
    public String getModelVersion(String modelUri) {
        IComponentElementDescriptor descriptor = getComponentForModel(modelUri);
        // The version is the model element's version attribute, e.g. "1" in the example above.
        return descriptor == null ? null : descriptor.getModelElementDescriptor().getVersionAttribute();
    }

    /**
     * Returns the id of the component whose model has namespace URI {@code modelUri}.
     *
     * @param modelUri the namespace URI of a package
     * @return the component id, or {@code null}
     */
    public String getComponentId(String modelUri) {
        IComponentElementDescriptor descriptor = getComponentForModel(modelUri);
        return descriptor == null ? null : descriptor.getIdAttribute();
    }

    /**
     * Returns the id of the component whose model defines {@code itemType}.
     *
     * @param itemType the item type
     * @return the component id, or {@code null}
     */
    public String getComponentId(IItemType itemType) {
        // An item type maps to its component through its namespace URI, which must equal a model
        // element's uri.
        return getComponentId(itemType.getNamespaceURI());
    }

    /**
     * Returns the component that offers the service with URI {@code serviceUri}.
     *
     * @param serviceUri the service interface name or alias
     * @return the component descriptor, or {@code null}
     */
    public IComponentElementDescriptor getComponentDescriptorForServiceUri(String serviceUri) {
        // The first component in descriptor order wins. If two components declare the same service
        // URI, only the first is ever returned.
        for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
            for (IServiceElementDescriptor service : descriptor.getServiceElementDescriptors()) {
                if (service.getUriAttribute().equals(serviceUri)) {
                    return descriptor;
                }
            }
        }
        return null;
    }

    private IComponentElementDescriptor getComponentForModel(String modelUri) {
        for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
            IModelElementDescriptor model = descriptor.getModelElementDescriptor();
            // Components without a model element are skipped, and the first component whose model
            // uri matches wins.
            if (model != null && model.getUriAttribute().equals(modelUri)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Describes a {@code component} element.
     */
    private static final class ComponentElementDescriptor extends AbstractElementDescriptor implements IComponentElementDescriptor {

        private String idAttribute;

        private String nameAttribute;

        private IModelElementDescriptor modelElementDescriptor;

        private List<IServiceElementDescriptor> serviceElementDescriptors;

        ComponentElementDescriptor(IConfigurationElement element) {
            super(element, "component"); //$NON-NLS-1$
        }

        protected void initialize() {
            super.initialize();
            idAttribute = getAttribute("id"); //$NON-NLS-1$
            nameAttribute = getAttribute("name"); //$NON-NLS-1$
            // processChild adds to this list, so it must exist before any child is processed.
            serviceElementDescriptors = new ArrayList<IServiceElementDescriptor>();
        }

        protected void processChild(IConfigurationElement child) {
            String name = child.getName();
            // Element names match ignoring case. A second model element replaces the first, while
            // every service element is kept.
            if ("model".equalsIgnoreCase(name)) { //$NON-NLS-1$
                modelElementDescriptor = new UriVersionElementDescriptor(child, name);
            } else if ("service".equalsIgnoreCase(name)) { //$NON-NLS-1$
                serviceElementDescriptors.add(new UriVersionElementDescriptor(child, name));
            } else {
                // Any other child goes to the base class.
                super.processChild(child);
            }
        }

        protected void checkElement() {
            super.checkElement();
            // id is required; name is optional.
            checkAttributeIsSet(idAttribute, "id"); //$NON-NLS-1$
            // The list is wrapped only after all children were processed. A later add on the
            // wrapper would throw UnsupportedOperationException, and callers of
            // getServiceElementDescriptors cannot change it.
            serviceElementDescriptors = Collections.unmodifiableList(serviceElementDescriptors);
        }

        public String getIdAttribute() {
            return idAttribute;
        }

        public String getNameAttribute() {
            return nameAttribute;
        }

        public IModelElementDescriptor getModelElementDescriptor() {
            return modelElementDescriptor;
        }

        public List<IServiceElementDescriptor> getServiceElementDescriptors() {
            return serviceElementDescriptors;
        }

        protected void printOn(StringBuffer buffer) {
            super.printOn(buffer);
            // Adds the id to the base description.
            printOn(buffer, "id", idAttribute); //$NON-NLS-1$
        }
    }

    /**
     * Describes a {@code model} or {@code service} element of a component.
     */
    private static final class UriVersionElementDescriptor extends AbstractElementDescriptor implements IModelElementDescriptor, IServiceElementDescriptor {

        private String uriAttribute;

        private String versionAttribute;

        /**
         * One class serves both model and service elements, because both carry only uri and
         * version.
         */
        UriVersionElementDescriptor(IConfigurationElement element, String elementName) {
            super(element, elementName);
        }

        protected void initialize() {
            super.initialize();
            uriAttribute = getAttribute("uri"); //$NON-NLS-1$
            versionAttribute = getAttribute("version"); //$NON-NLS-1$
        }

        protected void checkElement() {
            super.checkElement();
            // uri is required; version may be absent.
            checkAttributeIsSet(uriAttribute, "uri"); //$NON-NLS-1$
        }

        public String getUriAttribute() {
            return uriAttribute;
        }

        public String getVersionAttribute() {
            return versionAttribute;
        }

        protected void printOn(StringBuffer buffer) {
            super.printOn(buffer);
            printOn(buffer, "uri", uriAttribute); //$NON-NLS-1$
            printOn(buffer, "version", versionAttribute); //$NON-NLS-1$
        }
    }
}
