/*
 * Opens content by id as a file in a fixed temporary directory, remembering the last file named so
 * cleanup can hand it to ContentService's temp-file cleanup list.
 */
package com.ibm.team.repository.service.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TempFileContentLocator extends AbstractContentLocator{
    private File contentTmpDir = null;
    // the temp file used to read content from
    private File file = null;
    
    public TempFileContentLocator(File contentTempDir) {
        super();
        contentTmpDir = contentTempDir;
    }

    public InputStream getInputStream(String contentId) throws IOException {
        file = new File(contentTmpDir, contentId);
        return new FileInputStream(file);
    }
    
    public boolean contentExists(String contentId) {
        file = new File(contentTmpDir, contentId);
        return file.exists();
    }
    
    /**
     * Each getInputStream or contentExists call overwrites file, so only the most recently named
     * file is queued, and only if it exists. The returned stream is not closed here.
     */
    public void cleanup() {
        // clean up the temporary files
        if (file != null && file.exists()) {
            ContentService.addTempFileToCleanupList(file.getAbsolutePath());
        }
        file = null;
    }
}
