package com.ibm.team.repository.db.internal.createtables;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for <code>createTablesParticipant</code> extensions
 */
public class CreateTablesParticipantRegistry extends
		ExtensionRegistryReader<ICreateTablesParticipantDescriptor> {

	/**
	 * The plug-in that defines this extension.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.repository.service";
	
	/**
	 * The extension point for createTablesParticipant extensions.
	 */
	private static final String CREATE_TABLES_PARTICIPANT_EXTENSION_POINT = "createTablesParticipant";
	
	/**
	 * The logger for this class.
	 */
	private static final Log LOGGER = LogFactory.getLog(CreateTablesParticipantRegistry.class);
	
	/**
	 * List of registered createTablesParticipant descriptors.
	 */
	private List<ICreateTablesParticipantDescriptor> createTablesParticipantDescriptors; 
	
	/**
	 * Singleton instance of this registry
	 */
	public static final CreateTablesParticipantRegistry INSTANCE = new CreateTablesParticipantRegistry();
	
	/**
	 * Singleton constructor
	 */
	private CreateTablesParticipantRegistry() {
		// Reads extensions of the createTablesParticipant point that are declared by the service
		// plug-in.
		super(PLUGIN_ID, CREATE_TABLES_PARTICIPANT_EXTENSION_POINT);
		// The descriptor list has to exist before any extension is added, because
		// handleExtensionAdded synchronizes on it.
		setCreateTablesDescriptors(new ArrayList<ICreateTablesParticipantDescriptor>(2));
	}

	/**
	 * Create a {@link ICreateTablesParticipantDescriptor} for the added extension and start it.
	 * 
	 * @param the added configuration element
	 * @return the descriptor, or null if it could not be created or started
	 * 
	 * {@inheritDoc}
	 */
	protected ICreateTablesParticipantDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		ICreateTablesParticipantDescriptor descriptor = null;
		
		// A malformed extension element that makes the constructor throw IllegalArgumentException
		// is logged and skipped, and nothing is added to the registry.
		try {
			descriptor = new CreateTablesParticipantDesciptor(element);
		} catch (IllegalArgumentException e) {
			String message = Messages.getServerString("Illegal extension");
			LOGGER.error(message);
			return null;
		}
			
		// Adding and removing both lock on the list itself; getCreateTablesParticipants iterates
		// it without this lock.
		synchronized (createTablesParticipantDescriptors) {
			List<ICreateTablesParticipantDescriptor> descriptors = getCreateTablesDescriptors();
			// A descriptor that is already present is not added again.
			if (!descriptors.contains(descriptor))
				descriptors.add(descriptor);
		}
		
		IExtensionServiceElementDescriptor<ICreateTablesParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		// The descriptor is added to the list before the start attempt, so if start fails it is
		// removed again and null is returned.
		try {
			extensionServiceElementDescriptor.start();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			synchronized (createTablesParticipantDescriptors) {
				getCreateTablesDescriptors().remove(descriptor);
			}
			return null;
		}
		return descriptor;
	}

	/**
	 * Handle removal of an {@link ICreateTablesParticipantDescriptor} from the registry.
	 * {@inheritDoc}
	 */
	protected void handleExtensionRemoved(IConfigurationElement element,
			ICreateTablesParticipantDescriptor descriptor) throws Exception {
		synchronized (createTablesParticipantDescriptors) {
			getCreateTablesDescriptors().remove(descriptor);
		}
	}

	/**
	 * Returns the live list, not a copy; callers outside the synchronized blocks should not change
	 * it.
	 */
	private List<ICreateTablesParticipantDescriptor> getCreateTablesDescriptors() {
		return createTablesParticipantDescriptors;
	}

	private void setCreateTablesDescriptors(
			List<ICreateTablesParticipantDescriptor> descriptors) {
		this.createTablesParticipantDescriptors = descriptors;
	}

	/**
	 * @return the list of registered {@link ICreateTablesParticipant}s.
	 */
	public List<ICreateTablesParticipant> getCreateTablesParticipants() {
		List<ICreateTablesParticipantDescriptor> createTablesParticipantsDescriptors = getCreateTablesDescriptors();
		// An empty list is returned instead of null, so callers can always iterate the result.
		if (createTablesParticipantsDescriptors == null) {
			return new ArrayList<ICreateTablesParticipant>(0);
		}
		List<ICreateTablesParticipant> createTablesParticipants = 
			new ArrayList<ICreateTablesParticipant>(createTablesParticipantDescriptors.size());
		for (ICreateTablesParticipantDescriptor descriptor : createTablesParticipantsDescriptors) {
			ICreateTablesParticipant createTablesParticipant = getCreateTablesParticipant(descriptor);
			if (createTablesParticipant != null)
				createTablesParticipants.add(createTablesParticipant);
		}
		return createTablesParticipants;
	}
	
	/**
	 * Get an instance of a {@link ICreateTablesParticipant} that is represented by the supplied descriptor.
	 * @param the createTablesParticipant's descriptor
	 * @return the createTablesParticipant implementation
	 */
	private ICreateTablesParticipant getCreateTablesParticipant(ICreateTablesParticipantDescriptor descriptor) {
		// Implementations are fetched from the extension-service descriptor; each one is named
		// from the descriptor's name attribute before it is returned.
		IExtensionServiceElementDescriptor<ICreateTablesParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		ICreateTablesParticipant createTablesParticipant = null;
		try {
			createTablesParticipant = extensionServiceElementDescriptor.getImplementation();
			if (createTablesParticipant == null)
				return null;
			String name = descriptor.getNameAttribute();
			createTablesParticipant.setName(name);
		} catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return createTablesParticipant;
	}
}
