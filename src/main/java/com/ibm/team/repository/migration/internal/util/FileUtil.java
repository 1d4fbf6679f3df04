/*
 * Static file helpers for migration output: making directories, deleting trees, resolving a file
 * path after creating its missing parent directories, opening zip and tar output streams, writing
 * tar entries, and copying streams with an optional CRC-32. The methods share no state, and each
 * stream handed back belongs to the caller to close. getFile relies on ensureFilePath and
 * ensureDirExists, which build the parent chain from the top down.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	
	private static final String NLS_FILE_ALREADY_EXISTS = "FileUtil.FileAlreadyExists"; //$NON-NLS-1$
	private static final String NLS_DIRECTORY_WITH_SAME_NAME_EXISTS = "FileUtil.DirectoryWithSameNameExists"; //$NON-NLS-1$
	private static final String NLS_FILE_MUST_NOT_BE_NULL = "FileUtil.FileMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_CANNOT_FIND_FILE = "FileUtil.CannotFindFile"; //$NON-NLS-1$
	
	/**
	 * Returns the File whether or not mkdirs succeeds, and returns an existing path as is even if
	 * it is a regular file.
	 */
	public static File createDirectory(String fileUri, boolean forceOverWrite) {
		File file = new File(fileUri);
				
		if(!file.exists()) {
			file.mkdirs();
		}
		
		return file;
	}
	
	public static File createDirectory(File file, String fileUri) {
		File f = new File(file, fileUri);
		
		if(!f.exists()) {
			f.mkdirs();
		}
		
		return f;		
	}
	
	/**
	 * Deletes depth first, children before their parent, because File.delete removes only empty
	 * directories; listFiles returns null for a regular file, ending the recursion. A missing path
	 * is a no-op.
	 */
	public static void removeFile(File file) {
		if (file == null)
			throw new IllegalArgumentException(Messages.getServerString(NLS_FILE_MUST_NOT_BE_NULL));
		boolean exists = file.exists();
		if (!exists)
			return;
		File[] children = file.listFiles();
		if (children != null) {
			File[] files = children;
			for (File child : files) {
				removeFile(child);
			}
		}
		file.delete();
	}
	
	/**
	 * Creates missing parent directories but not the file itself; throws IOException when the path
	 * is an existing directory or a parent cannot be made.
	 */
	public static File getFile(String fileName) throws IOException {		
		if (ensureFilePath(fileName)) {
			return new File(fileName);
		} else {
			String message = NLS.bind(Messages.getServerString(NLS_CANNOT_FIND_FILE), fileName);
			throw new IOException(message);
		}
	}

	public static File getFile(File file, String fileName) {
		return new File(file, fileName);
	}
	
	private static boolean ensureFilePath(String filePath) throws IOException {

        File f = new File(filePath);
        		
        if (f.exists() && f.isDirectory()) {
        	String message = NLS.bind(Messages.getServerString(NLS_DIRECTORY_WITH_SAME_NAME_EXISTS), filePath);
            throw new IOException(message);
        }
        String dir = f.getParent();
        // A bare name such as data.zip has no parent, so nothing needs creating.
        if(dir == null) 
        	return true;
        
        return ensureDirExists(dir);
    }
	
	/**
	 * For a/b with neither existing: a has no parent, so a is made first, then a/b. Returns false
	 * when an ancestor exists as a regular file or a mkdir fails.
	 */
	private static boolean ensureDirExists(String dirPath)
    {
        File f = new File(dirPath);
        
        if(f.exists()) {
            if(f.isDirectory()) {
            	return true;
            } else {
            	return false;
            }
        } else {
            String dir = f.getParent();
            if(dir != null && !ensureDirExists(dir)) {
            	return false;
            } else {
            	File f2 = new File(dirPath);
            	return f2.mkdir();
            }
        }
    }
	
	public static ZipOutputStream createNewZipFile(String pathAndFileName) throws IOException {
		final BufferedOutputStream outputStream =
			new BufferedOutputStream(
					new FileOutputStream(pathAndFileName));
		return new ZipOutputStream(outputStream);
	}

	public static TarOutputStream createNewTarFile(String pathAndFileName) throws IOException {
		return new TarOutputStream(pathAndFileName);
	}
	
	public static ZipOutputStream createNewZipFile(String dir, String pathAndFileName, boolean forceOverwrite) throws IOException {
		
		createDirectory(dir, forceOverwrite);
		
		File file = new File(dir, pathAndFileName);
		
		// An existing file is an IOException unless forceOverwrite is set, in which case it is
		// deleted and recreated empty.
		if (file.exists()) {
			if (!forceOverwrite)
				throw new IOException(NLS.bind(Messages.getServerString(NLS_FILE_ALREADY_EXISTS), pathAndFileName));
			file.delete();
		}
		
		file.createNewFile();
		
		// Unlike the one-argument overload, this stream is not buffered.
		FileOutputStream fos = new FileOutputStream(file);
		ZipOutputStream s = new ZipOutputStream(fos);
			
		return s;
	}

	public static void addTarEntry(final TarOutputStream outputStream,
		final String name, InputStream entryContent) throws IOException
	{
		/* Regular file entry with mode 0644; the time is in seconds */
		final TarEntry tarEntry = new TarEntry(name, 0644, 0, 0, 0,
			System.currentTimeMillis() / 1000, (byte) '0', "", "", "", 0, 0, 0, 0);
		// closeEntry runs even when putNextEntry throws; entryContent itself is not closed here.
		try {
			outputStream.putNextEntry(tarEntry, entryContent,
				TarOutputStream.gzipFilter);
		}
		finally {
			outputStream.closeEntry();
		}
	}

	public static void addTarEntry(final TarOutputStream outputStream,
		final String dirname) throws IOException
	{
		/* Regular file entry with mode 0644; the time is in seconds */
		final TarEntry tarEntry = new TarEntry(dirname, 0644, 0, 0, 0,
			System.currentTimeMillis() / 1000, (byte) '0', "", "", "", 0, 0, 0, 0);
		outputStream.putNextEntry(tarEntry);
		outputStream.closeEntry();
	}
	
	/**
	 * The CRC is updated with exactly the bytes written, so it matches the output; 2500 bytes may
	 * arrive as 1024, 1024 and 452. The output is never closed, and the input only when the flag
	 * is set and copying ends normally.
	 */
	public static void writeBytes(InputStream inputStream, OutputStream outputStream, CRC32 crc32, boolean closeInputStream) throws IOException {
		int bytesRead = -1;
		byte[] bytes = new byte[1024];
		while ((bytesRead = inputStream.read(bytes)) != -1) {
			outputStream.write(bytes, 0, bytesRead);
			crc32.update(bytes, 0, bytesRead);
		}
		if (closeInputStream) {
			inputStream.close();
		}
	}
	
	/**
	 * Same copy without a checksum; neither stream is closed.
	 */
	public static void writeBytes(InputStream inputStream, OutputStream outputStream) throws IOException {
		int bytesRead = -1;
		byte[] bytes = new byte[1024];
		while ((bytesRead = inputStream.read(bytes)) != -1) {
			outputStream.write(bytes, 0, bytesRead);
		}
	}
}
