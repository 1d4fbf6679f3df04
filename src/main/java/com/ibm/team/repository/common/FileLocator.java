package com.ibm.team.repository.common;

import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Finds files shipped with a plug-in.
 */
public final class FileLocator {

    private FileLocator() {
        // static only
    }

    /**
     * Finds a file of the given plug-in. When the plug-in is an installed bundle the bundle (and
     * its fragments) are searched; otherwise the file is looked up on the class path, where the
     * plug-in's files are found when the program runs outside an OSGi framework.
     *
     * @param bundleSymbolicName the symbolic name of the plug-in
     * @param path the path of the file, relative to the plug-in's root
     * @param override the substitution values for <code>$nl$</code>-style path segments, or
     *            <code>null</code>
     * @return the URL of the file, or <code>null</code> if it is not found
     */
    public static URL find(String bundleSymbolicName, IPath path, Map<String, String> override) {
        Bundle bundle = null;
        try {
            bundle = Platform.getBundle(bundleSymbolicName);
        } catch (RuntimeException e) {
            // no running platform: fall back to the class path
        }
        // A null bundle, from an unknown name or from no running platform, falls through to the
        // class path.
        if (bundle != null) {
            // Only this branch applies override. The class path lookup ignores it, so $nl$
            // segments stay literal there.
            return org.eclipse.core.runtime.FileLocator.find(bundle, path, override);
        }
        ClassLoader loader = FileLocator.class.getClassLoader();
        // ClassLoader.getResource takes names without a leading slash, so "/plugin.xml" becomes
        // "plugin.xml". A null loader gives null.
        return loader == null ? null : loader.getResource(path.makeRelative().toString());
    }
}
