/*
 * Connects one extension service, described by an ExtensionServiceElementDescriptor, to the
 * activation lifecycle of AbstractActivationManagerOwner, and reports each lifecycle step to an
 * optional IExtensionServiceActivationHandler. The descriptor supplies the component id, the
 * implementation class name, the implementation class and the instance. There is no provides
 * element. Activation runs the superclass first and notifies the handler afterwards. Deactivation
 * sends a deactivating callback before super.deactivate() and a deactivated callback after it.
 * createServiceRecord exports the service under the narrowest interface its class implements that
 * still extends the descriptor's interface.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;

public class ExtensionServiceActivationManagerOwner<T extends IService>
        extends AbstractActivationManagerOwner<T> {

    /**
     * Message key resolved through Messages.getServerString to build the error logged when the
     * implementation class cannot be loaded.
     */
    private final static String NLS_FAILED_TO_LOAD_IMPLEMENTATION_CLASS = "ExtensionServiceActivationManagerOwner.FailedToLoadImplementationClass"; //$NON-NLS-1$

    private final static Log LOGGER = LogFactory.getLog(ExtensionServiceActivationManagerOwner.class);

    private ExtensionServiceElementDescriptor<T> descriptor;

    /**
     * May be null. Each notify method then returns early, so no callbacks are sent.
     */
    private IExtensionServiceActivationHandler handler;

    public ExtensionServiceActivationManagerOwner(IBundleActivationManager manager, ExtensionServiceElementDescriptor<T> descriptor, IExtensionServiceActivationHandler activationHandler) {
        super(manager);
        setDescriptor(descriptor);
        setHandler(activationHandler);
    }

    public IExportServiceRecord createServiceRecord(T service) throws TeamServiceRegistryException {
        Class<T> interfaceClass = getDescriptor().getInterfaceClass();
        // Example: the descriptor's interface is IFoo and the service class implements IBar, where
        // IBar extends IFoo. The record is then exported under IBar rather than IFoo.
        Class<T> mostSpecificInterface = findMostSpecificInterface(interfaceClass, service);
        IProxyServiceHandler handler = createProxyServiceHandler(service);
        IExportServiceRecord serviceRecord = createExportProxyServiceRecord(mostSpecificInterface, handler, null);
        return serviceRecord;
    }

    @Override
    public void deactivate() {
        // The handler hears about deactivation while the service is still active, so it can clean
        // up state before super.deactivate() releases it.
        notifyHandlerOfDeactivating();
        super.deactivate();
        notifyHandlerOfDeactivated();
    }

    @Override
    protected void doActivate(boolean forceActivate) throws TeamServiceRegistryException {
        super.doActivate(forceActivate);
        // Runs only if super.doActivate returns normally. A TeamServiceRegistryException skips the
        // activated callback.
        notifyHandlerOfActivation();
    }

    /**
     * Finds the most specific interface, among those implemented by the service's class and its
     * superclasses, that extends the given interface. Falls back to the given interface.
     */
    @SuppressWarnings("unchecked")
    private Class<T> findMostSpecificInterface(Class<T> interfaceClass, T service) {
        Class<T> mostSpecific = interfaceClass;
        for(Class<?> clazz = service.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            // getInterfaces lists only the interfaces each class declares directly. The superclass
            // loop brings in interfaces declared higher up the hierarchy.
            for(Class<?> intf: clazz.getInterfaces()) {
                // Each match narrows the current candidate, so later matches must extend the
                // narrower type. An interface unrelated to the current candidate is ignored even
                // if it extends the original one.
                if(!intf.equals(mostSpecific) && mostSpecific.isAssignableFrom(intf)) {
                    mostSpecific = (Class<T>)intf;
                }
            }
        }
        return mostSpecific;
    }

    public void forceActivate() throws TeamServiceRegistryException {
        doActivate(true);
    }

    @Override
    protected String getComponentId() {
        IExtensionServiceElementDescriptor<T> descriptor = getDescriptor();
        String componentId = descriptor.getComponentIdAttribute();
        return componentId;
    }

    private ExtensionServiceElementDescriptor<T> getDescriptor() {
        return descriptor;
    }

    private IExtensionServiceActivationHandler getHandler() {
        return handler;
    }

    @Override
    protected T getImplementation(boolean create) throws TeamServiceRegistryException {
        ExtensionServiceElementDescriptor<T> descriptor = getDescriptor();
        // Forwards the create flag unchanged. Whether an instance is made, or null is returned, is
        // decided by the descriptor.
        T implementation = descriptor.getImplemenationWithoutActivation(create);
        return implementation;
    }

    @Override
    protected Class<T> getImplementationClass() {
        Class<T> implementationClass = null;
        IExtensionServiceElementDescriptor<T> descriptor = getDescriptor();
        try {
            implementationClass = descriptor.getImplementationClass();
        } catch (ClassNotFoundException exception) {
            String implementationClassName = descriptor.getImplementationClassAttribute();
            String bundleSymbolicName = descriptor.getBundleSymbolicName();
            String pattern = Messages.getServerString(NLS_FAILED_TO_LOAD_IMPLEMENTATION_CLASS);
            String message = NLS.bind(pattern, implementationClassName, new Object[] { bundleSymbolicName });
            // The failure is logged with the class name and the bundle symbolic name, not
            // rethrown, so this method returns null and callers must handle that.
            LOGGER.error( message, exception);
        }
        return implementationClass;
    }

    @Override
    protected String getImplementationClassName() {
        IExtensionServiceElementDescriptor<T> descriptor = getDescriptor();
        String value = descriptor.getImplementationClassAttribute();
        return value;
    }

    @Override
    protected IProvidesElementDescriptor getProvidesElementDescriptor() {
        // Always null for extension services.
        return null;
    }

    @Override
    protected IAbstractServiceElementDescriptor getServiceElementDescriptor() {
        return getDescriptor();
    }

    private void notifyHandlerOfActivation() {
        IExtensionServiceActivationHandler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.handleServiceActivated();
    }

    private void notifyHandlerOfDeactivated() {
        IExtensionServiceActivationHandler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.handleServiceDeactivated();
    }

    private void notifyHandlerOfDeactivating() {
        IExtensionServiceActivationHandler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.handleServiceDeactivating();
    }

    private void setDescriptor(ExtensionServiceElementDescriptor<T> descriptor) {
        this.descriptor = descriptor;
    }

    private void setHandler(IExtensionServiceActivationHandler handler) {
        this.handler = handler;
    }
}
