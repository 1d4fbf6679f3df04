package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.content.ByteArrayContentSource;
import com.ibm.team.repository.common.internal.content.FileContentSource;
import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies stored content into a random-access source, either in memory or in a temporary file,
 * depending on size and free heap; the result is read with contentSource().
 */
public class RandomAccessContentExtractor implements IStoredContentExtractor {
    /**
     * create an extractor with the following parameters:
     * @param inMemoryMax largest content that can be read into memory.
     * @param bufferSize content up to this size is always buffered in memory
     * @param tempDir the directory to use if temporary files are needed 
     * (for content that is too large to read into memory)
     */
    public RandomAccessContentExtractor(long inMemoryMax, int bufferSize, File tempDir) {
        maxInMemorySize(inMemoryMax);
        inMemoryBufferSize(bufferSize);
        compressionTempDir(tempDir);      
    }
    
    /**
     * @return the contentSource
     */
    public RandomAccessContentSource contentSource() {
        // Null until extract has been called; each call replaces the previous source.
        return fContentSource;
    }

    /**
     * @param s the contentSource to set
     */
    private void contentSource(RandomAccessContentSource s) {
        fContentSource = s;
    }

    /**
     * @return the maxInMemorySize
     */
    private long maxInMemorySize() {
        return fMaxInMemorySize;
    }

    /**
     * @return the inMemoryBufferSize
     */
    private int inMemoryBufferSize() {
        return fInMemoryBufferSize;
    }

    /**
     * @param l the maxInMemorySize to set
     */
    private void maxInMemorySize(long l) {
        fMaxInMemorySize = l;
    }

    /**
     * @param i the inMemoryBufferSize to set
     */
    private void inMemoryBufferSize(int i) {
        fInMemoryBufferSize = i;
    }

    /**
     * @return the compressionTempDir
     */
    private File compressionTempDir() {
        return fCompressionTempDir;
    }
    
    private void compressionTempDir(File f) {
        fCompressionTempDir = f;
    }
    
    
    public void extract(StoredContent content) throws IOException,
            FileNotFoundException {
        // content.size() must be known before reading, because it decides where the bytes go.
        if (okToBufferInMemory(content.size())) {
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            try {
                new BytePump().pumpFromContent(content, byteout);
            } finally {
                byteout.close();
            }
            contentSource(new ByteArrayContentSource(byteout.toByteArray()));
        } else {
            // Large content goes to a temp file in the configured directory; a null directory
            // makes createTempFile use the system default.
            File baseFile = File.createTempFile("base", null, compressionTempDir());
            FileOutputStream baseout = new FileOutputStream(baseFile);
            try {
                new BytePump().pumpFromContent(content, baseout);
            } finally {
                baseout.close();
            }
            // The second argument lets the file source own the temp file, so it is not deleted
            // here.
            contentSource(new FileContentSource(baseFile, true));            
        }            
    }

    /**
     * determine if it is OK to buffer the content in memory
     * Content up to the in-memory buffer size is always accepted.
     * Otherwise we check that it is not above the max size, and then
     * do a sanity check that the object size is at most 1% of
     * the free memory.
     * @param length the length of the object in bytes
     * @return true if it is reasonably OK to buffer in memory
     */
    private boolean okToBufferInMemory(long length) {
        // Content up to the buffer size is always kept in memory, even when heap is low.
        if (length <= inMemoryBufferSize()) {
            return true;
        }
        // Above the maximum, content never goes to memory, whatever the free heap.
        if (length > maxInMemorySize()) {
            return false;
        }
        // sanity check on length
        long freeMemory = Runtime.getRuntime().freeMemory();
        // Example: with 200 MB free, content up to 2 MB is buffered; freeMemory covers only the
        // currently allocated heap, so the limit varies between calls.
        long onePct = freeMemory / 100L;
        boolean ok = length <= onePct;
        return ok;

    }
    private long fMaxInMemorySize;
    private int fInMemoryBufferSize;
    private File fCompressionTempDir;
    private RandomAccessContentSource fContentSource; 
}
