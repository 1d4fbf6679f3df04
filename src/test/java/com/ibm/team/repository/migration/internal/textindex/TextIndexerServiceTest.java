/*
 * Checks how the text-index rebuild runs the reindexers that bundles contribute. A bundle
 * declaring two reindexers, one failing and one working, is installed into the running server. The
 * test waits until the registry has read both, then calls the rebuild service while a log4j
 * appender on the root logger captures its output. The shared RUNS list shows that every pre-step
 * runs before any rebuild, in declared order, and that the failure is logged while the other
 * reindexer still runs.
 */
package com.ibm.team.repository.migration.internal.textindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.migration.textindex.ITextIndexer;
import com.ibm.team.repository.migration.textindex.ITextIndexerService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Rebuilding the text index runs the reindexers that bundles contribute on
 * <code>com.ibm.team.repository.service.reindexer</code>; here a small bundle contributes two.
 */
public class TextIndexerServiceTest {

    /**
     * Static because the registry, not the test, creates the reindexer instances from their class
     * names. It is never cleared, so the assertion expects only this test's runs.
     */
    static final List<String> RUNS = new ArrayList<String>();

    /** A reindexer whose rebuild fails. */
    public static class Failing extends Indexer {
        @Override
        public IStatus rebuildTextIndex() throws TeamRepositoryException {
            // Calling super first records "rebuild broken", so the run list shows the rebuild
            // started before the exception.
            super.rebuildTextIndex();
            throw new TeamRepositoryException("index store is gone"); //$NON-NLS-1$
        }
    }

    /** A reindexer that records its steps. */
    public static class Indexer extends AbstractService implements ITextIndexer {
        /**
         * The expected runs name "broken" and "words", the reindexer elements' name attributes, so
         * this field is filled from them.
         */
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public IStatus preRebuildTextIndex() {
            RUNS.add("pre " + name); //$NON-NLS-1$
            return Status.OK_STATUS;
        }

        public IStatus rebuildTextIndex() throws TeamRepositoryException {
            RUNS.add("rebuild " + name); //$NON-NLS-1$
            return Status.OK_STATUS;
        }
    }

    @Test
    public void contributedReindexersRunAndAFailureDoesNotStopTheOthers() throws Exception {
        // Passing the registry and 2 makes installBundle poll, for up to ten seconds, until two
        // more descriptors appear, since the registry learns of them in a job of its own.
        Bundle bundle = TestServer.installBundle("com.example.indexers", //$NON-NLS-1$
                "<extension point=\"com.ibm.team.repository.service.reindexer\">" //$NON-NLS-1$
                        + reindexer("broken", Failing.class) + reindexer("words", Indexer.class) + "</extension>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                TextIndexerRegistry.INSTANCE, 2);
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        try {
            ((ITextIndexerService) OsgiServicesManager.INSTANCE.getService(ITextIndexerService.class.getName())).rebuildTextIndex();
        } finally {
            Logger.getRootLogger().removeAppender(appender);
            // Uninstalling in finally removes the contributions even if the rebuild throws.
            bundle.uninstall();
        }
        // Both pre-steps come before either rebuild, and "rebuild words" after the failure shows
        // one failing reindexer does not stop the rest.
        assertEquals("[pre broken, pre words, rebuild broken, rebuild words]", RUNS.toString()); //$NON-NLS-1$
        assertTrue(log.toString(), log.toString().contains("ERROR - \tError while rebuilding the text index.")); //$NON-NLS-1$
        assertTrue(log.toString(), log.toString().contains("index store is gone")); //$NON-NLS-1$
    }

    private static String reindexer(String name, Class<?> implementation) {
        // The componentId matches the installed bundle's symbolic name.
        return "<reindexer name=\"" + name + "\"><extensionService componentId=\"com.example.indexers\" implementationClass=\"" //$NON-NLS-1$ //$NON-NLS-2$
                + implementation.getName() + "\"/></reindexer>"; //$NON-NLS-1$
    }
}
