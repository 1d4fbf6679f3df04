/*
 * Reads every configuration element of the asynchronousTask extension point from the platform
 * registry, as the scheduler's registry does. Each element is wrapped in an
 * AsynchronousTaskDescriptor, and its declared implementation class is instantiated. Three things
 * are then checked: the declared task id against the instance's own getTaskId, the component id,
 * and a declared configuration property named after the task id plus ".fixedDelay". An id-to-class
 * map built along the way confirms that three known tasks are present under their expected ids.
 */
package com.ibm.team.repository.service.internal.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.Test;

import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.ChangeEventScrubTask;
import com.ibm.team.repository.service.internal.ItemCleanupTask;
import com.ibm.team.repository.service.internal.LogChangeEventAppenderTask;

/**
 * The asynchronousTask declarations of the started bundle, read as the scheduler's registry reads
 * them: each names its task by the id the task's code gives, and each declares the task's delay.
 */
public class AsynchronousTaskDescriptorTest {

    @Test
    public void eachDeclaredTaskHasTheIdOfItsCode() throws Exception {
        // Called first so the started server's declarations are in the registry that the loop
        // reads; with none there, the lookups after the loop fail.
        TestServer.get();
        Map<String, String> classesById = new HashMap<String, String>();
        for (IConfigurationElement element : RegistryFactory.getRegistry()
                .getConfigurationElementsFor("com.ibm.team.repository.service.asynchronousTask")) { //$NON-NLS-1$
            AsynchronousTaskDescriptor descriptor = new AsynchronousTaskDescriptor(element);
            Class<?> type = descriptor.getExtensionServiceElementDescriptor().getImplementationClass();
            // Needs a public no-argument constructor, and the cast fails for any declared class
            // that is not an AbstractAutoScheduledTask.
            AbstractAutoScheduledTask task = (AbstractAutoScheduledTask) type.getDeclaredConstructor().newInstance();
            // The class name as the assertion message tells which declaration is wrong.
            assertEquals(type.getName(), task.getTaskId(), descriptor.getTaskIdAttribute());
            assertEquals("com.ibm.team.repository", descriptor.getExtensionServiceElementDescriptor().getComponentIdAttribute()); //$NON-NLS-1$
            boolean delayDeclared = false;
            for (IConfigurationPropertyElementDescriptor property : descriptor.getExtensionServiceElementDescriptor()
                    .getPrerequisitesElementDescriptor().getConfigurationPropertiesElementDescriptor().getConfigurationPropertyElementDescriptors()) {
                // The |= keeps the flag true once any property matches, so the property's position
                // does not matter; for example, task id ItemCleanupTask needs a property named
                // ItemCleanupTask.fixedDelay.
                delayDeclared |= property.getNameAttribute().equals(task.getTaskId() + ".fixedDelay"); //$NON-NLS-1$
            }
            assertTrue(type.getName(), delayDeclared);
            // If two declarations share an id, the later put overwrites the earlier one, and only
            // the last class is checked below.
            classesById.put(task.getTaskId(), type.getName());
        }
        assertEquals(ItemCleanupTask.class.getName(), classesById.get("ItemCleanupTask")); //$NON-NLS-1$
        assertEquals(ChangeEventScrubTask.class.getName(), classesById.get("ChangeEventScrubber")); //$NON-NLS-1$
        // LogChangeEventAppenderTask is looked up by its own constant, while the other two are
        // looked up by literal ids.
        assertEquals(LogChangeEventAppenderTask.class.getName(), classesById.get(LogChangeEventAppenderTask.TASK_ID));
    }
}
