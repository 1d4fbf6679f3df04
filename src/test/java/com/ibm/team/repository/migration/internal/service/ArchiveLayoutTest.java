/*
 * Writes a small export archive with the migration service's export helpers and reads it back with
 * its import helpers, checking that both sides agree on the entries' order, names and contents.
 * The first entry is the repository metadata, marshalled with the migration marshaller. Then one
 * entry per item state follows, in the order the items are written. On reading, the entry name
 * alone must yield the item's namespace, type, item id and state id, and the demarshalled items
 * must still carry their references as handles. The second test feeds entry names straight to the
 * parser to cover the other name forms.
 */
package com.ibm.team.repository.migration.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntryInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Repository;
import com.ibm.team.repository.migration.internal.util.FileUtil;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;

/**
 * The layout of the export archive: what the export writes (repository.xml with the model
 * versions, one gzipped entry per item state named after its namespace, type, item and state)
 * is what the import reads back.
 */
public class ArchiveLayoutTest {

    /**
     * The model versions the export writes are those of the started server's declarations.
     */
    @BeforeClass
    public static void start() throws Exception {
        // get is synchronized and starts the server only on its first call, so this class shares
        // the server that other test classes in the run may already have started.
        TestServer.get();
    }

    @Test
    public void exportedEntriesAreReadBackByTheImport() throws Exception {
        MigrationService service = new MigrationService();
        // The import side's marshaller is prepared before any entry is written or read; later
        // reads demarshal through AbstractMigrationService.marshaller.
        service.initializeImportMarshaller();
        Contributor contributor = (Contributor) IContributor.ITEM_TYPE.createItem();
        contributor.setUserId("bob"); //$NON-NLS-1$
        // The state id must be set because the entry name built below ends in it, and the
        // read-back compares it with the parsed handle.
        contributor.setStateId(UUID.generate());
        // references to other items (handles) are kept: bob was modified by alice, a link points at bob
        IItemHandle alice = IContributor.ITEM_TYPE.createItem().getItemHandle();
        // Only alice's handle is stored; alice herself is never written to the archive, so the
        // read-back can compare her by item id alone.
        contributor.setModifiedBy((IContributorHandle) alice);
        AuditableLink link = (AuditableLink) ILink.ITEM_TYPE.createItem();
        link.setStateId(UUID.generate());
        link.setSourceRef(LinksFactory.eINSTANCE.createReference());
        // The link points at bob through his handle, which the last entry's check compares again
        // after demarshalling.
        link.getSourceRef().setReferencedItem(contributor.getItemHandle());

        File file = Files.createTempFile("export", ".tar").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
        // The try block closes the tar stream, so the archive is complete on disk before the read
        // below opens it.
        try (TarOutputStream out = FileUtil.createNewTarFile(file.getPath())) {
            Repository repository = ExportFactory.eINSTANCE.createRepository();
            com.ibm.team.repository.migration.internal.export.Package exported = ExportFactory.eINSTANCE.createPackage();
            exported.setNamespaceURI("com.ibm.team.repository"); //$NON-NLS-1$
            // The metadata maps each namespace to its model version; the import reads this map
            // back from the first entry.
            exported.setVersion(MigrationUtil.INSTANCE.getVersion("com.ibm.team.repository")); //$NON-NLS-1$
            repository.getPackages().add(exported);
            ByteArrayOutputStream metadata = new ByteArrayOutputStream();
            MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL).marshalObjectToOutputStream(repository, metadata);
            // Written first, because the import expects the metadata as the first entry, before
            // any item.
            service.addArchiveEntry(out, AbstractMigrationService.REPOSITORY_METADATA_FILE_NAME, new ByteArrayInputStream(metadata.toByteArray()));
            // The array order fixes the entry order: contributor second, link third.
            for (IAuditable item : new IAuditable[] {contributor, link}) {
                ExportedItem exportedItem = ExportFactory.eINSTANCE.createExportedItem();
                exportedItem.setItem((EObject) item);
                // The parsed name must give back namespace com.ibm.team.repository and type
                // Contributor, so the type path supplies those first segments, followed by item id
                // and state id.
                service.writeItemInTar(exportedItem, MigrationUtil.INSTANCE.getItemTypePath(item.getItemType()) + "/" //$NON-NLS-1$
                        + item.getItemId().getUuidValue() + "/" + item.getStateId().getUuidValue() + ".xml", out); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        try (TarInputStream in = new TarInputStream(new FileInputStream(file))) {
            // One entry stream wraps the tar stream and is reused: after each getNextEntry it
            // reads that entry's data.
            TarEntryInputStream entryIn = new TarEntryInputStream(in);
            TarEntry entry = in.getNextEntry();
            assertTrue(entry.getName(), service.isMetadata(entry.getName()));
            // The metadata name does not parse as an item, so no handle comes back.
            assertNull(service.getDynamicItemHandle(entry.getName()));
            Map<?, ?> versions = service.loadExportedRepositoryMetadata(entryIn, entry);
            assertEquals("15", versions.get("com.ibm.team.repository")); //$NON-NLS-1$ //$NON-NLS-2$

            entry = in.getNextEntry();
            assertFalse(service.isMetadata(entry.getName()));
            IDynamicItemHandle handle = service.getDynamicItemHandle(entry.getName());
            assertEquals("com.ibm.team.repository", handle.getNamespaceURI()); //$NON-NLS-1$
            assertEquals("Contributor", handle.getTypeName()); //$NON-NLS-1$
            assertEquals(contributor.getItemId(), handle.getItemId());
            assertEquals(contributor.getStateId(), handle.getStateId());
            // The entry's data is unpacked from the archive before it is demarshalled into the
            // ExportedItem.
            ExportedItem read = (ExportedItem) AbstractMigrationService.marshaller
                    .demarshalInputStreamToObject(service.getDataFromArchiveInputStream(entryIn, entry));
            assertEquals("bob", ((IContributor) read.getItem()).getUserId()); //$NON-NLS-1$
            // modifiedBy survives as a handle and is compared by item id, since the demarshalled
            // handle is a different object.
            assertTrue(alice.sameItemId(((IContributor) read.getItem()).getModifiedBy()));

            entry = in.getNextEntry();
            assertEquals("AuditableLink", service.getDynamicItemHandle(entry.getName()).getTypeName()); //$NON-NLS-1$
            read = (ExportedItem) AbstractMigrationService.marshaller.demarshalInputStreamToObject(service.getDataFromArchiveInputStream(entryIn, entry));
            assertTrue(contributor.sameItemId(((AuditableLink) read.getItem()).getSourceRef().getReferencedItem()));
            // Exactly three entries were written, so the stream ends here.
            assertNull(in.getNextEntry());
        } finally {
            // The temporary archive is removed even when an assertion fails.
            file.delete();
        }
    }

    @Test
    public void entryNamesOfOtherFormsAndSeparators() {
        String id = UUID.generate().getUuidValue();
        // simple items have no state segment; archives of old servers separate with '\'
        IDynamicItemHandle simple = MigrationUtil.INSTANCE.parseEntryString("com.ibm.team.links\\AuditableLink\\" + id + ".xml", "\\"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("AuditableLink", simple.getTypeName()); //$NON-NLS-1$
        assertEquals(id, simple.getItemId().getUuidValue());
        assertNull(simple.getStateId());
        // the namespace is URL-encoded in the entry name, so a namespace holding separators stays one segment
        IDynamicItemHandle encoded = MigrationUtil.INSTANCE.parseEntryString("http%3A%2F%2Fexample.org%2Fmodel/Widget/" + id + ".xml", "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("http://example.org/model", encoded.getNamespaceURI()); //$NON-NLS-1$
        assertEquals("Widget", encoded.getTypeName()); //$NON-NLS-1$
        // entries without a namespace and a type segment are not items
        assertNull(MigrationUtil.INSTANCE.parseEntryString("jazz.exportType", "/")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(MigrationUtil.INSTANCE.parseEntryString("core/Content.bin", "/")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
