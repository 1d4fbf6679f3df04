package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The descriptor for an item migration handler.
 */
class MigrationHandlerDescriptor
    extends AbstractElementDescriptor implements IMigrationHandlerDescriptor
{

    /**
     * Constructor
     * 
     * @param configurationElement
     *            the configuration element containing the information used to
     *            create this descriptor
     */
    MigrationHandlerDescriptor(IConfigurationElement configurationElement)
    {
        super(configurationElement, "migrationHandler"); //$NON-NLS-1$
    }

	/**
	 * Check that all required children element exist.
	 */
	private void checkChildren() 
	{
		boolean children = hasChildren();
		if (children) {
			return;
		}

		// No children were specified when there needs to be one.
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();

		String unspecified = "<unspecified>"; //$NON-NLS-1$
		String name = getNameAttribute();
		name = name == null ? unspecified : name;

		String packageUri = getPackageUriAttribute();
		packageUri = packageUri == null ? unspecified : packageUri;

		String migrateFromVersion = getMigrateFromVersionAttribute();
		migrateFromVersion = migrateFromVersion == null ? unspecified : migrateFromVersion;
			
		String pattern = Messages.getServerString("MigrationHandlerDescriptor.NoNestedElementInExtensionError");
		String message = NLS.bind(pattern, bundleSymbolicName,
			new Object [] { elementName, "extensionService", //$NON-NLS-1$
					    name, packageUri, migrateFromVersion });		
		
		throw new IllegalArgumentException(message);
	}
     

    /**
     * Check that the element corresponding to this descriptor has all of the
     * required attributes included in the XML file.
     */
    @Override
    protected void checkElement() {
    	// Children are checked after the base element check; the name check does nothing, so name
    	// may be absent.
    	super.checkElement();
        checkNameAttribute();
        checkChildren();
    }
    
    /**
     * The "name" attribute is not needed for item migration, so nothing is checked.
     */
    private void checkNameAttribute() {
    }

    public IExtensionServiceElementDescriptor<IMigrationHandler> getExtensionServiceElementDescriptor()
    {
        return extensionServiceElementDescriptor;
    }

    public String getNameAttribute()
    {
        return getAttribute("name"); //$NON-NLS-1$
    }

	public String getPackageUriAttribute() 
	{
		return packageUriAttribute;
	}
	
	public String getMigrateFromVersionAttribute() 
	{
		// Returns the raw migrateFromVersion attribute, which may be null or "*"; the registry
		// converts both to "ALL_VERSIONS" only on the handler, not here.
		return exportModelVersionAttribute;
	}
	 
     /**
     * Initializes this descriptor from its configuration element.
     */
    @Override
    protected void initialize()
    {
        super.initialize();
        // Both attributes are optional; a null packageURI keeps the descriptor out of the
        // registry's package URI index.
        setPackageUriAttribute(getAttribute("packageURI")); //$NON-NLS-1$
        setExportModelVersionAttribute(getAttribute("migrateFromVersion")); //$NON-NLS-1$
    }
    
    /**
     * Print a representation of the extension service element descriptor.
     */
    private void printExtensionServiceElementDescriptorOn(StringBuffer s) {
    	Object value = getExtensionServiceElementDescriptor();
    	printOn(s, "extensionService", value); //$NON-NLS-1$
    }

    /**
     * Print the value of the name attribute
     */
    private void printNameAttributeOn(StringBuffer s) {
        String value = getNameAttribute();
        printOn(s, "name", value); //$NON-NLS-1$
    }
    
	/**
     * Output a string representation to the buffer.
     */
    @Override
    protected void printOn(StringBuffer s)
    {
        super.printOn(s);
     	printNameAttributeOn(s);
    	printPackageUriAttributeOn(s);
    	printExtensionServiceElementDescriptorOn(s);
    }

  	private void printPackageUriAttributeOn(StringBuffer s) {
		String value = getPackageUriAttribute();
		printOn(s, "packageURI", value); //$NON-NLS-1$
	}

     /**
     * Process the configuration element.
     */
	@Override
	protected void processChild(IConfigurationElement element) 
	{
		String elementName = element.getName();
		// The child name is matched without regard to case; other children go to the base class.
		if (elementName.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			// Typed to IMigrationHandler so getImplementation yields a handler.
			IExtensionServiceElementDescriptor<IMigrationHandler> descriptor = new ExtensionServiceElementDescriptor<IMigrationHandler>(element,IMigrationHandler.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(element);
		}
	}

     /**
     * Set the extensionServiceElementDescriptor field.
     * 
     * @param extensionServiceElementDescriptor
     *            the extensionServiceElementDescriptor to set
     */
    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IMigrationHandler> extensionServiceElementDescriptor)
    {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

    /**
     * Set the packageURI field.
     * 
     * @param packageUriAttribute
     *            the packageURI to set
     */
	private void setPackageUriAttribute(String packageUriAttribute) 
	{
		this.packageUriAttribute = packageUriAttribute;
	}

    /**
     * Set the exportModelVersion field.
     * 
     * @param exportModelVersionAttribute
     *            the exportModelVersion to set
     */
    private void setExportModelVersionAttribute(String exportModelVersionAttribute)
    {
        this.exportModelVersionAttribute = exportModelVersionAttribute;
    }
    

    private IExtensionServiceElementDescriptor<IMigrationHandler> extensionServiceElementDescriptor;


    private String packageUriAttribute;


    private String exportModelVersionAttribute;

}
