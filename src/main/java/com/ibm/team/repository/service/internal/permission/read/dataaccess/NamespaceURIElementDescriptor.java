/*
 * Wraps one namespaceURI configuration element, reading its name attribute in initialize and
 * requiring that attribute to be present in checkElement. It also holds an
 * IChangeEventContextResolver extension service descriptor, which this class never sets itself; it
 * stays null until setExtensionServiceElementDescriptor is called from outside.
 * SupportedNamespaceURIsDescriptor creates one instance for each namespaceURI child it processes.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

import org.eclipse.core.runtime.IConfigurationElement;

public class NamespaceURIElementDescriptor extends AbstractElementDescriptor {
        
        private String nameAttribute;
        
        /**
         * Not filled from the configuration element; only the public setter assigns it.
         */
        private IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor;
        
        public static final String ELEMENT = "namespaceURI"; //$NON-NLS-1$
        
        // Attributes
        
        public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
        
        public NamespaceURIElementDescriptor(IConfigurationElement element) {
            super(element, ELEMENT);
        }
        
        @Override
        protected void initialize() {
            super.initialize();
            // Stores whatever getAttribute returns, which checkNameAttribute then inspects.
            setNameAttribute(getAttribute(NAME_ATTRIBUTE));
        }
        
        @Override
        protected void checkElement() {
            super.checkElement();
            // Runs the base checks first, then adds the requirement that the name attribute is
            // set.
            checkNameAttribute();
        }
        
        private void checkNameAttribute() {
            String value = getNameAttribute();
            checkAttributeIsSet(value, NAME_ATTRIBUTE); 
        }
        
        public IExtensionServiceElementDescriptor<IChangeEventContextResolver> getExtensionServiceElementDescriptor() {
            return extensionServiceElementDescriptor;
        }

        public void setExtensionServiceElementDescriptor(
                                   IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor) {
            this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
        }
        
        public String getNameAttribute() {
            return nameAttribute;
        }
        
        private void setNameAttribute(String idAttribute) {
            this.nameAttribute = idAttribute;
        }
        
        
    }
