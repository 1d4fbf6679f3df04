package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A <code>FeedItemQueryDescriptor</code> object is used to
 * hold the information of an XML markup for an
 * <code>IFeedItemQuery</code> in the <code>feedItemQuery</code>
 * plug-in extension.
 */
class FeedItemQueryDescriptor extends AbstractElementDescriptor
                              implements IFeedItemQueryDescriptor {

    /**
     * A constructor that receives as an argument an <code>IConfigurationElement</code>
     * object corresponding to an XML markup for an <code>IFeedItemQuery</code> in the
     * <code>feedItemQuery</code> extension point.
     * 
     * @param feedItemQueryElement
     *          An <code>IConfigurationElement</code> object corresponding to an
     *          XML markup for an <code>IFeedItemQuery</code> in the
     *          <code>feedItemQuery</code> extension point
     * @exception IllegalArgumentException
     *          The element does not represent an extension point element
     *          corresponding to a <code>feedItemQuery</code> extension
     *          point element
     */
    FeedItemQueryDescriptor(IConfigurationElement feedItemQueryElement) {
        // The element name passed here is the one every XML child must carry; the base class is
        // expected to reject other elements with IllegalArgumentException, which the registry
        // catches and logs.
        super(feedItemQueryElement, "feedItemQuery");
    }

    /*
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
     */
    protected void checkElement() {
        // The base checks run first so the id check only sees an element that already passed them.
        super.checkElement();
        // The id is read in initialize, so this check relies on initialize having run before
        // checkElement; otherwise the id would still be null and every element would be rejected.
        checkIdAttribute();
    }

    /**
     * Checks and throws if the mandatory <code>id</code>
     * attribute is missing or empty.
     */
    private void checkIdAttribute() {
        String idAttribute = getIdAttribute();
        // An empty id is treated like a missing one, because the registry uses the id as a map key
        // and an empty key could not be looked up sensibly.
        boolean invalidAttribute = (idAttribute == null) || (idAttribute.length() == 0);
        if (invalidAttribute) {
            String errorString = String.format("<%s> element has a missing or invalid 'id' attribute",
                                               getElementName());
            throw new IllegalArgumentException(errorString);
        }
    }

    /*
     * @see IFeedItemQueryDescriptor#getExtensionServiceElementDescriptor()
     */
    public IExtensionServiceElementDescriptor<IFeedItemQuery> getExtensionServiceElementDescriptor() {
        // Stays null when the element has no extensionService child; the registry calls methods on
        // this result without a null check.
        return extensionServiceElementDescriptor;
    }

    /*
     * @see IFeedItemQueryDescriptor#getIdAttribute()
     */
    public String getIdAttribute() {
        return idAttribute;
    }

    /*
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    protected void initialize() {
        super.initialize();
        setIdAttribute(getAttribute("id"));
    }

    /*
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
     */
    protected void processChild(IConfigurationElement childElement) {
        String elementName = childElement.getName();
        // The child name is matched without regard to case. If several extensionService children
        // are present, the last one processed wins.
        if (elementName.equalsIgnoreCase("extensionService")) {
            IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor =
                new ExtensionServiceElementDescriptor<IFeedItemQuery>(childElement,
                                                                      IFeedItemQuery.class);
            setExtensionServiceElementDescriptor(extensionServiceElementDescriptor);
        }
        else {
            // Other children are passed to the base class, which decides whether they are allowed.
            super.processChild(childElement);
        }
    }

    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IFeedItemQuery> feedItemQueryElementDescriptor) {
        extensionServiceElementDescriptor = feedItemQueryElementDescriptor;
    }

    private void setIdAttribute(String idAttribute) {
        this.idAttribute = idAttribute;
    }

    // instance fields
    private IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor;
    private String                                             idAttribute;
}
