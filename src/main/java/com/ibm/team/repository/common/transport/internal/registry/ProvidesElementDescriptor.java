/*
 * Builds a descriptor for a "provides" configuration element. Each child named "properties" (any
 * case) becomes the single properties descriptor. Each "providedService" child is stored in a map
 * keyed by its interface attribute. Any other child is passed to the superclass. Every read and
 * write of the map locks on the map itself. The map is created in initialize, so initialize must
 * run before any child is added or looked up; until then the map is null and locking on it throws
 * a NullPointerException.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

class ProvidesElementDescriptor extends AbstractElementDescriptor implements IProvidesElementDescriptor {

    private IPropertiesElementDescriptor propertiesElementDescriptor;
    private Map<String, IProvidedServiceElementDescriptor> providedServiceElementDescriptorsMap;

    ProvidesElementDescriptor(IConfigurationElement configurationElement) {
        super(configurationElement, "provides");
    }
    
    /**
     * A later providedService with the same interface attribute replaces the earlier one, so each
     * interface name keeps only one descriptor.
     */
    private void add(final IProvidedServiceElementDescriptor psd) {
        Map<String, IProvidedServiceElementDescriptor> psds = getProvidedServiceElementDescriptorsMap();
        String attributeName = psd.getInterfaceAttribute();
        synchronized (psds) {
            psds.put(attributeName, psd);
        }
    }
    
    protected void checkElement() {
        super.checkElement();
        checkHasChildren();
    }
    
    public IPropertiesElementDescriptor getPropertiesElementDescriptor() {
        return propertiesElementDescriptor;
    }
    
    /**
     * Copies the values while holding the map's lock, so callers get a list they can change
     * without touching the map. The order follows HashMap iteration, not the order of the
     * elements.
     */
    public List<IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptors() {
        Map<String, IProvidedServiceElementDescriptor> psds = getProvidedServiceElementDescriptorsMap();
        synchronized (psds) {
            Collection<IProvidedServiceElementDescriptor> items = psds.values();
            List<IProvidedServiceElementDescriptor> result = new ArrayList<IProvidedServiceElementDescriptor>(items.size());
            result.addAll(items);
            return result;
        }
    }
    
    /**
     * Returns null when no provided service is registered under that interface name.
     */
    public IProvidedServiceElementDescriptor getProvidedServiceElementDescriptors(final String qualifiedClassName) {
        Map<String, IProvidedServiceElementDescriptor> psds = getProvidedServiceElementDescriptorsMap();
        synchronized (psds) {
            return psds.get(qualifiedClassName);
        }
    }
    
    private Map<String, IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptorsMap() {
        return providedServiceElementDescriptorsMap;
    }
    
    protected void initialize() {
        super.initialize();
        // 17 is only the starting capacity, and the HashMap grows as needed.
        setProvidedServiceElementDescriptorsMap(new HashMap<String, IProvidedServiceElementDescriptor>(17));
    }

    protected void processChild(final IConfigurationElement child) {
        String elementName = child.getName();
        if (elementName.equalsIgnoreCase("properties")) {
            IPropertiesElementDescriptor psd = new PropertiesElementDescriptor(child);
            // A second properties child overwrites the first, so only the last one is kept.
            setPropertiesElementDescriptor(psd);
        } else if (elementName.equalsIgnoreCase("providedService")) {
            IProvidedServiceElementDescriptor psd = new ProvidedServiceElementDescriptor(child);
            add(psd);
        } else {
            super.processChild(child);
        }
    }

    private void setPropertiesElementDescriptor(IPropertiesElementDescriptor propertiesElementDescriptor) {
        this.propertiesElementDescriptor = propertiesElementDescriptor;
    }

    private void setProvidedServiceElementDescriptorsMap(Map<String, IProvidedServiceElementDescriptor> providedServiceElementDescriptorsMap) {
        this.providedServiceElementDescriptorsMap = providedServiceElementDescriptorsMap;
    }

}
