/*
 * Reads a supportedNamespaceURIs configuration element and collects each namespaceURI child as a
 * NamespaceURIElementDescriptor. The descriptors are stored in a
 * SimpleSupportedNamespaceURIsElementDescriptor delegate. initialize creates the delegate,
 * processChild turns matching children into descriptors and adds them, and checkElement also
 * requires the element to have children. Children with other names are passed to the base class.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class SupportedNamespaceURIsDescriptor extends AbstractElementDescriptor {
        
        public static final String ELEMENT = "supportedNamespaceURIs"; //$NON-NLS-1$
        
        /**
         * Null until initialize runs; both the getter and the add path dereference it.
         */
        private SimpleSupportedNamespaceURIsElementDescriptor delegate;
        
        public SupportedNamespaceURIsDescriptor(IConfigurationElement element) {
            super(element, ELEMENT);
        }
        
        @Override
        protected void initialize() {
            super.initialize();
            this.delegate = new SimpleSupportedNamespaceURIsElementDescriptor();
        }
        
        @Override
        protected void checkElement() {
            super.checkElement();
            checkHasChildren();
        }
        
        @Override
        protected void processChild(IConfigurationElement child) {
            String name = child.getName();
            
            // This is an exact, case-sensitive match on the element name namespaceURI.
            if (name.equals(NamespaceURIElementDescriptor.ELEMENT)) {
                NamespaceURIElementDescriptor namespaceURIDescriptor =  new NamespaceURIElementDescriptor(child);
                // The result of the add is ignored, so a child equal to one already held is
                // dropped silently.
                setNamespaceURIDescriptor(namespaceURIDescriptor);
            } else {
                super.processChild(child);
            }
        }
        
        // ----------------------------------------------------------------------
        // Delegated methods
        // ----------------------------------------------------------------------
        
        public Set<NamespaceURIElementDescriptor> getNamespaceURIDescriptors() {
            // Returns the delegate's own set, not a copy.
            SimpleSupportedNamespaceURIsElementDescriptor delegate = getDelegate();
            return delegate.getNamespaceURIElementDescriptors();
        }
        
        private void setNamespaceURIDescriptor(NamespaceURIElementDescriptor namespaceURIDescriptor) {
            SimpleSupportedNamespaceURIsElementDescriptor delegate = getDelegate();
            delegate.addNamespaceURIElementDescriptor(namespaceURIDescriptor);
        }
        
        private SimpleSupportedNamespaceURIsElementDescriptor getDelegate() {
            return this.delegate;
        }

    }
