/*
 * Serves content blobs out of a tar archive during migration. The constructor reads the archive
 * once, keeping only entries under core/Content and firing begin, error and end events around the
 * read; every later lookup uses that one TarFile. A content id maps to the entry
 * core/Content/<id>.bin, whose data is gzip-decompressed on the way out. If the read failed,
 * lookups throw an IOException with the original read error as its cause.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarFile;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.service.internal.AbstractContentLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class TarFileContentLocator extends AbstractContentLocator{

    protected static final String CONTENTS_DIR_PATH = "core/Content"; //$NON-NLS-1$
    protected static final String CONTENT_FILE_EXTENSION = "bin"; //$NON-NLS-1$
    
    private TarFile tarFile;
    private IOException readError;

    public TarFileContentLocator(String tarFilePath) {
        initialize(tarFilePath);
    }

    /**
     * A failed read is reported through an event, which leaves tarFile null. Later lookups
     * then throw an IOException carrying the read error.
     */
    private void initialize(String tarFilePath) {
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginReadTarEvent(tarFilePath);
            // The filter returns true to skip an entry, so only names starting with core/Content
            // are kept; for example "core/Content/x.bin" is kept and "core/Items/y" is dropped.
            TarFile.EntryFilter filter = new TarFile.EntryFilter() {
                // Filter out all non content paths.
                public boolean skipEntry(TarEntry entry) {
                    String name = entry.getName();
                    if (name.startsWith(CONTENTS_DIR_PATH))
                        return false;
                    else
                        return true;
                }
            };

            tarFile = new TarFile(tarFilePath, filter);
        }
        catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireReadTarErrorEvent(tarFilePath, e);
            readError = e;

        } finally {
            // Runs whether or not the read succeeded, so every begin event has a matching end
            // event.
            MigrationEventDispatcher.INSTANCE.fireEndReadTarEvent(tarFilePath);
        }
    }

    // Returns the gzip-decompressed stream of the content entry, or null if the entry is missing.
    @Override
    public InputStream getInputStream(String contentId) throws IOException{
        String tarContentEntry = constructTarEntryName(contentId);
        if(tarFile == null)
            throw new IOException("Tar file could not be read", readError); //$NON-NLS-1$
        InputStream inputStream = tarFile.getInputStream(tarContentEntry);
        if(inputStream == null)
            return null;
        // 8 * 1024 is the decompressor's buffer size in bytes.
        return new GZIPInputStream(inputStream, 8 * 1024);
    }
    
    /**
     * For example, the content id "abc" yields "core/Content/abc.bin"; 100 is only the buffer's
     * starting capacity.
     */
    private String constructTarEntryName(String contentId) {
        StringBuffer contentFileName = new StringBuffer(100);
        contentFileName.append(CONTENTS_DIR_PATH);
        contentFileName.append("/"); //$NON-NLS-1$
        contentFileName.append(contentId);
        contentFileName.append("."); //$NON-NLS-1$
        contentFileName.append(CONTENT_FILE_EXTENSION);
        return contentFileName.toString();
    }

    @Override
    public boolean contentExists(String contentId) throws IOException {
        // True only when the entry exists; throws instead of returning false when the archive
        // could not be read.
        TarEntry tarEntry = getContent(contentId);
        if(tarEntry != null)
            return true;
        return false;
    }
    
    private TarEntry getContent(String contentId) throws IOException {
        String contentTarEntryName = constructTarEntryName(contentId);
        if(tarFile == null)
            throw new IOException("Tar file could not be read", readError); //$NON-NLS-1$
        TarEntry tarEntry = tarFile.getEntry(contentTarEntryName);
        return tarEntry;       
    }

    /**
     * Does nothing; the TarFile field is left as it is.
     */
    @Override
    public void cleanup() {
    }

}
