package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An instance of this class describes an "asynchronousTask" element declared in
 * plugin.xml for this service (com.ibm.team.repository.service).
 *
 */
public class AsynchronousTaskDescriptor extends AbstractElementDescriptor implements IAsynchronousTaskDescriptor {

	// cached attribute values
	private IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor;
	private String taskIdAttribute;

	/**
	 * Constructor.
	 *
	 * @param element
	 */
	public AsynchronousTaskDescriptor(IConfigurationElement element) {
		super(element, "asynchronousTask"); //$NON-NLS-1$
	}

	/**
	 * If implementationClass is an instance of AbstractAutoScheduledTask, add
	 * the service prerequisites of AbstractAutoScheduledTask to the
	 * descriptor.
	 *
	 * @param descriptor
	 */
	private void addRequiredPrerequsiteServicesOfAbstractAutoScheduledTask(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
		// Holds whether the AbstractAutoScheduledTask prerequisites apply; a class that cannot be
		// loaded counts as not applying.
		boolean add;

		// get the implementation class for the IAsynchronousTask instance
		try {
			// Loading the implementation class can fail when the declaring bundle lacks it; the
			// error is only logged so the descriptor is still built.
			Class<IAsynchronousTask> implementationClass = descriptor.getImplementationClass();
			add = AbstractAutoScheduledTask.class.isAssignableFrom(implementationClass);
		}
		catch (ClassNotFoundException exception) {
			String message = exception.getMessage();
			logError(message, exception);

			add = false;
		}

		// no need to add the service prerequisites of AbstractAutoScheduledTask if
		// they are not relevant
		if (!add) {
			return;
		}

		// add the service prerequisites for AbstractAutoScheduledTask to the descriptor
		List<Class<?>> requiredPrerequisiteServiceClasses = AbstractAutoScheduledTask.getRequiredPrerequisiteServiceClasses();
		// Each prerequisite service class is added to the descriptor one by one, in the order
		// AbstractAutoScheduledTask returns them.
		for (Class requiredPrerequisiteServiceClass : requiredPrerequisiteServiceClasses) {
			descriptor.addRequiredPrerequisiteService(requiredPrerequisiteServiceClass);
		}
	}

	/**
	 * @throws IllegalArgumentException unless the element has a single nested "extensionService" child element.
	 */
	private void checkChildren() {
		// Exactly one child is required: zero leaves the extension service descriptor null, and
		// more than one would let a later child overwrite an earlier one.
		int children = getNumberOfChildren();
		if (children == 1) {
			return;
		}

		// Placeholders are filled as {0} bundle, {1} this element's name, {2} the literal
		// "extensionService".
		String pattern = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String message = NLS.bind(pattern, bundleSymbolicName, new Object[] {elementName, "extensionService"}); //$NON-NLS-1$
		throw new IllegalArgumentException(message);
	}

	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {
		// The taskId is checked before the children, so a missing taskId is reported before a
		// wrong child count.
		super.checkElement();
		checkTaskIdAttribute();
		checkChildren();
	}

	/**
	 * @throws IllegalArgumentException unless the taskId attribute is set.
	 */
	private void checkTaskIdAttribute() {
		String taskId = getTaskIdAttribute();
		checkAttributeIsSet(taskId, "taskId"); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor#getExtensionServiceElementDescriptor()
	 */
	public IExtensionServiceElementDescriptor<IAsynchronousTask> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	/**
	 * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor#getTaskIdAttribute()
	 */
	public String getTaskIdAttribute() {
		return taskIdAttribute;
	}

	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// The taskId must be cached here because checkTaskIdAttribute reads the cached value, not
		// the element.
		setTaskIdAttribute(getAttribute("taskId")); //$NON-NLS-1$
	}

	/**
	 * Append extensionServiceElementDescriptor to buffer.
	 *
	 * @param buffer
	 */
	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", value); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
	 */
	@Override
	protected void printOn(StringBuffer buffer) {
		// Output order is the inherited fields, then taskId, then the nested extension service
		// descriptor.
		super.printOn(buffer);
		printTaskIdAttributeOn(buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}

	/**
	 * Append the task id to buffer.
	 *
	 * @param buffer
	 */
	private void printTaskIdAttributeOn(StringBuffer buffer) {
		String value = getTaskIdAttribute();
		printOn(buffer, "taskId", value); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();

		// The child name is matched without regard to case, so "ExtensionService" is also
		// accepted.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor = new ExtensionServiceElementDescriptor<IAsynchronousTask>(
					child, IAsynchronousTask.class);
			setExtensionServiceElementDescriptor(descriptor);

			// Prerequisites are added right after the descriptor is stored and before anything can
			// start it.
			addRequiredPrerequsiteServicesOfAbstractAutoScheduledTask(descriptor);
		}
		else {
			// Any other child element is left to the superclass.
			super.processChild(child);
		}
	}

	/**
	 * @param extensionServiceElementDescriptor
	 *           the extensionServiceElementDescriptor to set
	 */
	private void setExtensionServiceElementDescriptor(
	      IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

	/**
	 * @param taskIdAttribute
	 *           the taskIdAttribute to set
	 */
	private void setTaskIdAttribute(String taskIdAttribute) {
		this.taskIdAttribute = taskIdAttribute;
	}

}
