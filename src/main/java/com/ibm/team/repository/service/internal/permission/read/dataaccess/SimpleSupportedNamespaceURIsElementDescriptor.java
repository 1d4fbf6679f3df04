/*
 * Holds a set of NamespaceURIElementDescriptor objects gathered from configuration, and backs
 * SupportedNamespaceURIsDescriptor.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import java.util.HashSet;
import java.util.Set;

public class SimpleSupportedNamespaceURIsElementDescriptor {

    private Set<NamespaceURIElementDescriptor> namespaceURIElementDescriptors;

    public SimpleSupportedNamespaceURIsElementDescriptor() {
        // Starts with a small initial capacity of 2; the HashSet grows as more descriptors are
        // added.
        setNamespaceURIElementDescriptors(new HashSet<NamespaceURIElementDescriptor>(2));
    }

    public boolean addNamespaceURIElementDescriptor(NamespaceURIElementDescriptor namespaceURIElementDescriptor) {
        Set<NamespaceURIElementDescriptor> namespaceURIDescritors = getNamespaceURIElementDescriptors();
        // Returns false and leaves the set unchanged when an equal descriptor is already present.
        boolean isAdded = namespaceURIDescritors.add(namespaceURIElementDescriptor);
        return isAdded;
    }

    private void setNamespaceURIElementDescriptors(
            Set<NamespaceURIElementDescriptor> namespaceURIElementDescriptor) {
        this.namespaceURIElementDescriptors = namespaceURIElementDescriptor;
    }

    public Set<NamespaceURIElementDescriptor> getNamespaceURIElementDescriptors() {
        // Hands out the live set itself, so any change a caller makes shows up in this holder.
        return this.namespaceURIElementDescriptors;
    }
}
