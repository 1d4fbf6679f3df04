package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Base class of the descriptors of extension elements. A descriptor wraps one
 * {@link IConfigurationElement}; the constructor runs the template methods in the order
 * {@link #initialize()}, {@link #processChild(IConfigurationElement)} for each child, then
 * {@link #checkElement()}, so a descriptor is complete and checked once it is constructed.
 * Checks throw {@link IllegalArgumentException} for an ill-formed element.
 */
public abstract class AbstractElementDescriptor {

    /**
     * The wrapped configuration element.
     */
    private final IConfigurationElement element;

    /**
     * The name of the described element, as used in messages.
     */
    private final String elementName;

    /**
     * Creates a descriptor of {@code element}, whose name is {@code elementName}, and reads,
     * processes and checks it.
     *
     * @param element the configuration element to describe
     * @param elementName the name of the described element
     */
    protected AbstractElementDescriptor(IConfigurationElement element, String elementName) {
        // Checked first so no template method ever sees a null element.
        if (element == null) {
            throw new IllegalArgumentException("element must not be null"); //$NON-NLS-1$
        }
        this.element = element;
        this.elementName = elementName;
        // These hooks run before the subclass constructor body and its field initializers. A
        // subclass field with an initializer that initialize() or processChild() assigns is reset
        // to that initializer once this constructor returns.
        initialize();
        IConfigurationElement[] children = element.getChildren();
        // Each child is handled once, in the order getChildren returns them.
        for (IConfigurationElement child : children) {
            processChild(child);
        }
        // Runs after all children, so checks can rely on state gathered from them.
        checkElement();
    }

    /**
     * Reads the attributes of the element. Subclasses extend this and call super first.
     */
    protected void initialize() {
        // nothing to read at this level
    }

    /**
     * Handles one child element. Children that no subclass knows are ignored.
     *
     * @param child a child of the described element
     */
    protected void processChild(IConfigurationElement child) {
        Log log = getLog();
        // The guard keeps the String.format and the contributor lookup off the path when debug
        // logging is off.
        if (log.isDebugEnabled()) {
            log.debug(String.format("Ignoring <%s> nested in <%s> of bundle \"%s\"", //$NON-NLS-1$
                    child.getName(), getElementName(), getBundleSymbolicName()));
        }
    }

    /**
     * Checks that the element is well formed. Subclasses extend this and call super first.
     */
    protected void checkElement() {
        // nothing to check at this level
    }

    /**
     * Throws if {@code value}, the value of attribute {@code attributeName}, is absent or empty.
     *
     * @param value the attribute value
     * @param attributeName the attribute name
     */
    protected void checkAttributeIsSet(String value, String attributeName) {
        checkAttributeIsSet(value, attributeName, false);
    }

    /**
     * Throws if {@code value}, the value of attribute {@code attributeName}, is empty, or
     * absent while not {@code optional}.
     *
     * @param value the attribute value
     * @param attributeName the attribute name
     * @param optional whether the attribute may be absent
     */
    protected void checkAttributeIsSet(String value, String attributeName, boolean optional) {
        // Absent is accepted only when optional; a present but blank value such as "  " fails
        // either way.
        if (value == null && optional) {
            return;
        }
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException(String.format(
                    "The bundle \"%s\" has a <%s> element with a missing or empty \"%s\" attribute", //$NON-NLS-1$
                    getBundleSymbolicName(), getElementName(), attributeName));
        }
    }

    /**
     * Throws if {@code value}, the value of attribute {@code attributeName}, is not one of
     * {@code legalValues}, or is absent while not {@code optional}.
     *
     * @param value the attribute value
     * @param attributeName the attribute name
     * @param optional whether the attribute may be absent
     * @param legalValues the accepted values (compared exactly)
     */
    protected void checkAttributeIsLegal(String value, String attributeName, boolean optional, String[] legalValues) {
        checkAttributeIsSet(value, attributeName, optional);
        // Here value is null only when optional, since the call above threw otherwise. The
        // comparison is case sensitive: "True" does not match "true".
        if (value == null || Arrays.asList(legalValues).contains(value)) {
            return;
        }
        throw new IllegalArgumentException(String.format(
                "The bundle \"%s\" has a <%s> element whose \"%s\" attribute value \"%s\" is not one of %s", //$NON-NLS-1$
                getBundleSymbolicName(), getElementName(), attributeName, value, Arrays.toString(legalValues)));
    }

    /**
     * Throws if the element has no nested elements.
     */
    protected void checkHasChildren() {
        if (!hasChildren()) {
            throw new IllegalArgumentException(String.format(
                    "The bundle \"%s\" has a <%s> element without nested elements", //$NON-NLS-1$
                    getBundleSymbolicName(), getElementName()));
        }
    }

    /**
     * Returns the value of attribute {@code name}.
     *
     * @param name the attribute name
     * @return the value, or {@code null} when the attribute is absent
     */
    protected String getAttribute(String name) {
        return element.getAttribute(name);
    }

    /**
     * Returns the value of attribute {@code name}, or {@code defaultValue} when it is absent.
     *
     * @param name the attribute name
     * @param defaultValue the value of an absent attribute
     * @return the value
     */
    protected String getAttribute(String name, String defaultValue) {
        String value = element.getAttribute(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the text value of the element.
     *
     * @return the value, or {@code null} when the element has none
     */
    protected String getValue() {
        return element.getValue();
    }

    /**
     * Returns the nearest enclosing configuration element named {@code name}.
     *
     * @param name the element name to look for
     * @return the ancestor, or {@code null} when there is none
     */
    protected IConfigurationElement getAncestor(String name) {
        // Starts at the parent, so the element itself is never returned. The walk stops at the
        // first parent that is not a configuration element, such as the declaring extension.
        Object parent = element.getParent();
        while (parent instanceof IConfigurationElement) {
            IConfigurationElement candidate = (IConfigurationElement) parent;
            if (name.equals(candidate.getName())) {
                return candidate;
            }
            parent = candidate.getParent();
        }
        return null;
    }

    /**
     * Returns the wrapped configuration element.
     *
     * @return the configuration element
     */
    public IConfigurationElement getElement() {
        return element;
    }

    /**
     * Returns the name of the described element.
     *
     * @return the element name
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * Returns the symbolic name of the bundle that contributes the element.
     *
     * @return the contributor name
     */
    public String getBundleSymbolicName() {
        return element.getContributor().getName();
    }

    /**
     * Returns whether the element has nested elements.
     *
     * @return {@code true} when there is at least one child
     */
    protected boolean hasChildren() {
        return getNumberOfChildren() != 0;
    }

    /**
     * Returns the number of nested elements.
     *
     * @return the number of children
     */
    protected int getNumberOfChildren() {
        return element.getChildren().length;
    }

    /**
     * Returns the OSGi bundle that contributes the element.
     *
     * @return the bundle, or {@code null} when no installed bundle has the contributor's name
     */
    protected Bundle getBundle() {
        BundleContext context = getFrameworkContext();
        String name = getBundleSymbolicName();
        // Null outside a running framework or when the contributor has no name.
        if (context == null || name == null) {
            return null;
        }
        // Linear scan of all installed bundles; with several bundles of one symbolic name, the
        // first in getBundles() order wins.
        for (Bundle bundle : context.getBundles()) {
            if (name.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * Returns the context of the contributing bundle, or the context this server runs in when
     * the contributor is not an active OSGi bundle.
     *
     * @return a bundle context, or {@code null} outside a running framework
     */
    public BundleContext getBundleContext() {
        Bundle bundle = getBundle();
        // OSGi gives a bundle a context only while it is starting, active or stopping, hence the
        // fallback.
        BundleContext context = bundle == null ? null : bundle.getBundleContext();
        return context != null ? context : getFrameworkContext();
    }

    private static BundleContext getFrameworkContext() {
        // FrameworkUtil returns null when this class was not loaded by a bundle; the activator's
        // context is used then.
        Bundle own = FrameworkUtil.getBundle(AbstractElementDescriptor.class);
        BundleContext context = own == null ? null : own.getBundleContext();
        return context != null ? context : RepoServiceBundleActivator.getBundleContext();
    }

    /**
     * Loads class {@code className} with the contributing bundle, or with this class's loader
     * when there is no such bundle.
     *
     * @param className the fully qualified class name
     * @return the class
     * @throws ClassNotFoundException when the class cannot be loaded
     */
    @SuppressWarnings("unchecked")
    protected <T> Class<T> loadClass(String className) throws ClassNotFoundException {
        // Turned into ClassNotFoundException so callers handle a missing name with the same catch
        // as an unknown class.
        if (className == null) {
            throw new ClassNotFoundException("null class name"); //$NON-NLS-1$
        }
        Bundle bundle = getBundle();
        if (bundle != null) {
            // The cast is unchecked; a class of the wrong type only fails with ClassCastException
            // where the caller uses it.
            return (Class<T>) bundle.loadClass(className);
        }
        // Loading with initialize true runs the class's static initializers here.
        return (Class<T>) Class.forName(className, true, AbstractElementDescriptor.class.getClassLoader());
    }

    /**
     * Loads interface {@code interfaceName} like {@link #loadClass(String)}.
     *
     * @param interfaceName the fully qualified interface name
     * @return the interface
     * @throws ClassNotFoundException when it cannot be loaded or is not an interface
     */
    protected Class<?> loadInterface(String interfaceName) throws ClassNotFoundException {
        Class<?> result = loadClass(interfaceName);
        if (!result.isInterface()) {
            throw new ClassNotFoundException(interfaceName + " is not an interface"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Creates an instance of the class named by attribute {@code attributeName}, with its
     * public no-argument constructor. An {@link IExecutableExtension} gets its initialization
     * data.
     *
     * @param attributeName the attribute that names the class
     * @return the new instance
     * @throws CoreException when the class cannot be loaded or instantiated
     */
    protected Object createInstance(String attributeName) throws CoreException {
        // A missing attribute gives null, which loadClass turns into ClassNotFoundException and so
        // into the CoreException below.
        String className = getAttribute(attributeName);
        try {
            Class<?> clazz = loadClass(className);
            // getDeclaredConstructor also finds a non-public constructor, but newInstance then
            // fails with IllegalAccessException, which is wrapped below.
            Object instance = clazz.getDeclaredConstructor().newInstance();
            if (instance instanceof IExecutableExtension) {
                ((IExecutableExtension) instance).setInitializationData(element, attributeName, null);
            }
            return instance;
        } catch (CoreException exception) {
            throw exception;
        } catch (Exception | LinkageError exception) {
            String message = String.format("Failed to create an instance of \"%s\" named by the \"%s\" attribute of <%s> in bundle \"%s\"", //$NON-NLS-1$
                    className, attributeName, getElementName(), getBundleSymbolicName());
            // String.valueOf keeps the plug-in id non-null even when the contributor has no name.
            throw new CoreException(new Status(IStatus.ERROR, String.valueOf(getBundleSymbolicName()), message, exception));
        }
    }

    /**
     * Logs a warning about this element.
     *
     * @param message the message
     */
    protected void logWarning(String message) {
        getLog().warn(message);
    }

    /**
     * Logs an error about this element.
     *
     * @param message the message
     * @param throwable the cause, may be {@code null}
     */
    protected void logError(String message, Throwable throwable) {
        getLog().error(message, throwable);
    }

    private Log getLog() {
        // Uses the runtime class, so messages are logged under the subclass's category.
        return LogFactory.getLog(getClass());
    }

    /**
     * Prints the class and element name on {@code buffer}.
     *
     * @param buffer the buffer to print on
     */
    protected void basicPrintOn(StringBuffer buffer) {
        buffer.append(getClass().getSimpleName()).append(" <").append(getElementName()).append('>'); //$NON-NLS-1$
    }

    /**
     * Prints the contributing bundle's symbolic name on {@code buffer}.
     *
     * @param buffer the buffer to print on
     */
    protected void printBundleSymbolicNameOn(StringBuffer buffer) {
        printOn(buffer, "bundleSymbolicName", getBundleSymbolicName()); //$NON-NLS-1$
    }

    /**
     * Prints the descriptor on {@code buffer}. Subclasses extend this to print their attributes.
     *
     * @param buffer the buffer to print on
     */
    protected void printOn(StringBuffer buffer) {
        basicPrintOn(buffer);
        printBundleSymbolicNameOn(buffer);
    }

    /**
     * Prints one {@code name=value} pair on {@code buffer}.
     *
     * @param buffer the buffer to print on
     * @param name the property name
     * @param value the property value
     */
    protected void printOn(StringBuffer buffer, String name, Object value) {
        // A null value prints as "null"; name "id" with value 7 gives , id="7".
        buffer.append(", ").append(name).append("=\"").append(value).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the printed form of the descriptor.
     *
     * @return the description
     */
    @Override
    public String toString() {
        // 100 is only the initial capacity; the buffer grows as needed.
        StringBuffer buffer = new StringBuffer(100);
        printOn(buffer);
        return buffer.toString();
    }
}
