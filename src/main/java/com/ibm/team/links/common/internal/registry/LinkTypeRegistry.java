package com.ibm.team.links.common.internal.registry;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The link types declared on the extension point {@value #EXTENSION_POINT_ID}, read from the
 * default extension registry on first use. Each declaration is an element
 * <code>&lt;linkType id="..." componentId="..." constrained="true|false"
 * sourceEndPointId="..." targetEndPointId="..."/&gt;</code>; only the id is required, the end
 * points default to "source" and "target".
 */
public class LinkTypeRegistry implements ILinkTypeRegistry {

    /** The id of the extension point that declares link types. */
    public static final String EXTENSION_POINT_ID = "com.ibm.team.links.common.linkTypes"; //$NON-NLS-1$

    /** The registry. */
    public static final LinkTypeRegistry INSTANCE = new LinkTypeRegistry();

    private static final String ELEMENT_LINK_TYPE = "linkType"; //$NON-NLS-1$

    /**
     * Null until the declarations have been read once. Only accessed inside the synchronized
     * getLinkTypes.
     */
    private Map<String, ILinkType> linkTypes;

    private LinkTypeRegistry() {
        // singleton
    }

    /**
     * See inherited documentation.
     */
    public boolean isRegistered(String linkTypeId) {
        return getLinkTypes().containsKey(linkTypeId);
    }

    /**
     * See inherited documentation.
     */
    public ILinkType getLinkType(String linkTypeId) {
        ILinkType linkType = getLinkTypes().get(linkTypeId);
        if (linkType == null) {
            throw new IllegalArgumentException(NLS.bind("Link type \"{0}\" is not registered", linkTypeId)); //$NON-NLS-1$
        }
        return linkType;
    }

    /**
     * Reads the declarations once the extension registry exists; until then there are none.
     */
    private synchronized Map<String, ILinkType> getLinkTypes() {
        if (linkTypes != null) {
            return linkTypes;
        }
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        Map<String, ILinkType> result = new HashMap<String, ILinkType>();
        // The empty map is not cached, so a later call reads the declarations again once a
        // registry exists.
        if (registry == null) {
            return result;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            String id = element.getAttribute("id"); //$NON-NLS-1$
            // Elements with another name and elements without an id are skipped. For a duplicate
            // id the first declaration wins.
            if (!ELEMENT_LINK_TYPE.equals(element.getName()) || id == null || result.containsKey(id)) {
                continue;
            }
            // The component id may be null. "constrained" is true only for "true" in any letter
            // case; a missing or other value gives false.
            result.put(id, new LinkType(id, element.getAttribute("componentId"), //$NON-NLS-1$
                    Boolean.parseBoolean(element.getAttribute("constrained")), //$NON-NLS-1$
                    valueOr(element.getAttribute("sourceEndPointId"), "source"), //$NON-NLS-1$ //$NON-NLS-2$
                    valueOr(element.getAttribute("targetEndPointId"), "target"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        linkTypes = result;
        return linkTypes;
    }

    private static String valueOr(String value, String defaultValue) {
        // An empty attribute also falls back to the default, e.g. sourceEndPointId="" gives
        // "source".
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    private static final class LinkType implements ILinkType {
        private final String id;
        private final String componentId;
        private final boolean constrained;
        private final String sourceEndPointId;
        private final String targetEndPointId;

        LinkType(String id, String componentId, boolean constrained, String sourceEndPointId, String targetEndPointId) {
            this.id = id;
            this.componentId = componentId;
            this.constrained = constrained;
            this.sourceEndPointId = sourceEndPointId;
            this.targetEndPointId = targetEndPointId;
        }

        public String getLinkTypeId() {
            return id;
        }

        public String getComponentId() {
            return componentId;
        }

        public boolean isConstrained() {
            return constrained;
        }

        public String getSourceEndPointId() {
            return sourceEndPointId;
        }

        public String getTargetEndPointId() {
            return targetEndPointId;
        }
    }
}
