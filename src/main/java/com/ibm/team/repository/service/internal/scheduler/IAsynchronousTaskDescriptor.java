/*
 * Describes an asynchronous task contributed through the extension registry. The constants name
 * the plugin, the configuration element and its task id attribute. Implementations expose the
 * service descriptor that yields the IAsynchronousTask, along with a task id string.
 */
package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IAsynchronousTask;

public interface IAsynchronousTaskDescriptor {

    public static final String PLUGIN_ID         = "com.ibm.team.repository.service"; //$NON-NLS-1$
    public static final String ELEMENT           = "asynchronousTask";                //$NON-NLS-1$
    public static final String TASK_ID_ATTRIBUTE = "taskId";                          //$NON-NLS-1$

    IExtensionServiceElementDescriptor<IAsynchronousTask> getExtensionServiceElementDescriptor();

    String getTaskIdAttribute();
    
}
