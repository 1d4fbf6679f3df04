/*
 * Tracks renderers contributed to the feedRenderer extension point of
 * com.ibm.team.repository.service and looks them up by owner namespace. The base reader calls
 * handleExtensionAdded and handleExtensionRemoved as extensions come and go. These methods keep a
 * map from namespace to descriptor and start or stop each nested extension service.
 * rendererByOwner resolves a namespace to a renderer or null. The map is created in initialize, so
 * lookups depend on initialize having run. Every access locks the map itself.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class EventRendererRegistry extends ExtensionRegistryReader<IEventRendererElementDescriptor>
{
    private static final String EXTENSION_POINT_ID = "feedRenderer";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    /**
     * Single shared registry; the private constructor prevents other instances.
     */
    public static final EventRendererRegistry INSTANCE = new EventRendererRegistry();

    private Map<String, IEventRendererElementDescriptor> extensionOwnerMap;

    private EventRendererRegistry()
    {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    private void clearExtensionOwnerMap()
    {
        final Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        // Locking the map matches the other accessors, so a clear cannot interleave with puts,
        // removes or lookups.
        synchronized (map)
        {
            map.clear();
        }
    }

    private Map<String, IEventRendererElementDescriptor> getExtensionOwnerMap()
    {
        return this.extensionOwnerMap;
    }

    @Override
    protected IEventRendererElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception
    {
        final IEventRendererElementDescriptor callback = new EventRendererElementDescriptor(
            element);
        final String extensionNamespace = callback.getOwnerNamespaceAttribute();
        final Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        synchronized (map)
        {
            // A second extension with the same ownerNamespace replaces the earlier map entry.
            map.put(extensionNamespace, callback);
        }
        final IExtensionServiceElementDescriptor<IChangeEventRenderer> ext = callback
            .getExtensionServiceElementDescriptor();
        ext.start();
        return callback;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            IEventRendererElementDescriptor callback) throws Exception
    {
        final Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        synchronized (map)
        {
            // The key comes from the stored callback, so this drops whichever descriptor currently
            // holds that namespace.
            final String extensionNamespace = callback.getOwnerNamespaceAttribute();
            map.remove(extensionNamespace);
        }
        final IExtensionServiceElementDescriptor<IChangeEventRenderer> ext = callback
            .getExtensionServiceElementDescriptor();
        ext.stop();
    }

    @Override
    protected void handleStopped()
    {
        // Only empties the map; the map object remains, so later lookups return null instead of
        // failing.
        clearExtensionOwnerMap();
    }

    @Override
    protected void initialize()
    {
        super.initialize();
        final Map<String, IEventRendererElementDescriptor> map =
            new HashMap<String, IEventRendererElementDescriptor>(
                estimateHashedCollectionSize(15));
        setExtensionOwnerMap(map);
    }

    public IChangeEventRenderer rendererByOwner(String extensionNamespace)
    {
        // A null namespace returns null before the map is touched.
        if (extensionNamespace == null)
        {
            return null;
        }
        IEventRendererElementDescriptor callback = null;
        final Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        synchronized (map)
        {
            callback = map.get(extensionNamespace);
        }
        if (callback == null)
        {
            return null;
        }
        final IExtensionServiceElementDescriptor<IChangeEventRenderer> ext = callback
            .getExtensionServiceElementDescriptor();
        if (ext == null)
        {
            return null;
        }
        IChangeEventRenderer service = null;
        try
        {
            service = ext.getImplementation();
        }
        catch (final TeamServiceRegistryException e)
        {
            logException(e);
        }
        return service;
    }

    private void setExtensionOwnerMap(Map<String, IEventRendererElementDescriptor> extensionOwnerMap)
    {
        this.extensionOwnerMap = extensionOwnerMap;
    }

}
