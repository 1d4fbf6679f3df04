package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is an output stream which caches the data that is written to it in a
 * temporary file. If the amount of data written to the stream exceeds the
 * buffer size, then the additional data is stored in a temporary file.
 * 
 * A typical usage pattern would look like the following:
 * <p><blockquote><pre>
 * TemporaryCachingOutputStream out = null;
 * try {
 *   out = new TemporaryCachingOutputStream(...);
 *   // write data to out
 *   out.close();
 *   InputStream in = out.getInputStream();
 *   // read data from in
 *   in.close();
 * } finally {
 *   if (out != null) out.release();
 * }
 * </pre></blockquote>
 * 
 * After the temporary output stream is closed and before it is released, its
 * input stream can be opened and read from, and the number of times this
 * occurs does not matter. During this time, any operation not described above
 * will cause an IOException.
 */
public class TemporaryCachingOutputStream extends OutputStream
{
  static final String STREAM_CLOSED_MSG = "The stream has been closed."; //$NON-NLS-1$
  static final String TMPOUT = "tmpout"; //$NON-NLS-1$
  static final String OUTPUT_STREAM_NOT_CLOSED_MSG = "The output stream is not closed."; //$NON-NLS-1$
  static final String OUTPUT_STREAM_RELEASED_MSG = "The output stream has been released."; //$NON-NLS-1$
  static final String FAILED_DELETE_MSG = Messages.getServerString("TemporaryCachingOutputStream.failedDelete"); //$NON-NLS-1$
  static final String STREAM_RELEASED_MSG = "The stream has been released."; //$NON-NLS-1$
  
  /**
   * The writer's closed state.
   */
  private boolean closed;
  
  /**
   * True when the output stream has been released, meaning it has deleted its
   * associated temporary file, if any.
   */
  boolean released;

  /**
   * The buffer containing the data.
   */
  byte[] buffer;

  /**
   * The current position in the buffer.
   */
  int pos;

  /**
   * A temporary directory in which to create the temporary file.
   */
  private File tempDir;

  /**
   * The temporary file output stream.
   */
  private FileOutputStream fout;

  /**
   * The temporary file.
   */
  File tmpFile;

  /**
   * Constructor.
   * 
   * @param bufferSize
   *          The buffer size to use.
   * @param tempDir
   *          A temporary directory in which to create the temporary file.
   */
  public TemporaryCachingOutputStream(int bufferSize, File tempDir)
  {
    // The buffer size must be positive. A zero-length buffer makes every write go straight to the
    // file, and in write(byte[],int,int) the remainder step would divide by zero.
    this.buffer = new byte[bufferSize];
    this.tempDir = tempDir;
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException
  {
    // A full buffer is written to the temporary file before the next byte is stored, so the buffer
    // always holds the newest bytes and the file holds the older ones.
    if(closed)
    {
      throw new IOException(STREAM_CLOSED_MSG);
    }
    if(pos == buffer.length)
    {
      flushToFile();
    }
    buffer[pos++] = (byte)b;
  }

  /**
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public void write(byte[] b, int off, int len) throws IOException
  {
    if(closed)
    {
      throw new IOException(STREAM_CLOSED_MSG);
    }
    if(b == null)
    {
      throw new NullPointerException();
    }
    // The last test catches int overflow when off plus len wraps to a negative value.
    if((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0))
    {
      throw new IndexOutOfBoundsException();
    }
    if(len == 0)
    {
      return;
    }
    // Data that fits in the buffer is copied with no file I/O.
    if(pos + len <= buffer.length)
    {
      System.arraycopy(b, off, buffer, pos, len);
      pos += len;
      return;
    }
    // Fill the buffer, then flush it, so the file keeps bytes in the order they were written.
    int copied = buffer.length - pos;
    System.arraycopy(b, off, buffer, pos, copied);
    pos = buffer.length;
    flushToFile();
    len -= copied;
    off += copied;
    // Whole buffer-sized chunks go straight to the file and the remainder stays in the buffer.
    // With a 1024-byte buffer and 2500 bytes left, 2048 bytes go to the file and 452 bytes are
    // buffered.
    copied = len % buffer.length;
    if(len != copied)
    {
      int written = len - copied;
      fout.write(b, off, written);
      off += written;
    }
    System.arraycopy(b, off, buffer, pos, copied);
    pos += copied;
  }

  /**
   * Closes the output stream. This should be followed by
   * {@link #getInputStream()} to get an input stream from which the output's
   * data may be read, which in turn should be followed by an invocation of
   * {@link #release()}.
   */
  public void close() throws IOException
  {
    // Closing more than once is harmless; it only closes the file stream and marks the stream
    // closed.
    if(fout != null)
    {
      fout.close();
      fout = null;
    }
    closed = true;
  }

  /**
   * @see java.io.OutputStream#flush()
   */
  public void flush() throws IOException
  {
    // Writes are never held in a stream here, so flush only checks the state; data stays buffered
    // until close.
    if(closed)
    {
      throw new IOException(STREAM_CLOSED_MSG);
    }
  }

  /**
   * Attempts to flush the buffer to file.
   */
  private void flushToFile() throws IOException
  {
    if(fout == null)
    {
      // The temporary file is created on the first overflow only, so small outputs never touch the
      // disk.
      tmpFile = File.createTempFile(TMPOUT, null, tempDir);
      fout = new FileOutputStream(tmpFile);
    }
    fout.write(buffer, 0, pos);
    pos = 0;
  }

  /**
   * Returns an input stream from which the output stream's data can be read.
   * 
   * @return An input stream from which the output stream's data can be read.
   * @throws IOException
   */
  public InputStream getInputStream() throws IOException
  {
    if(!closed)
    {
      throw new IOException(OUTPUT_STREAM_NOT_CLOSED_MSG);
    }
    if(released)
    {
      throw new IOException(OUTPUT_STREAM_RELEASED_MSG);
    }
    return new TemporaryInputStream();
  }

  /**
   * Releases the output stream, meaning any temporary file is closed and
   * deleted.
   * 
   * @throws IOException
   */
  public void release() throws IOException
  {
    // Regardless, it is no longer usable by client
    closed = true;
    // Releasing twice does nothing the second time. If the delete fails, released stays false and
    // the exception is thrown, so a later call tries again.
    if(!released)
    {
      if(fout != null)
      {
        fout.close();
        fout = null;
      }
      if(tmpFile != null)
      {
        if(!tmpFile.delete())
        {
          throw new IOException(NLS.bind(FAILED_DELETE_MSG, tmpFile));
        }
        tmpFile = null;
      }
      released = true;
    }
  }

  /**
   * This is an input stream that can be used to read from a temporary caching
   * output stream.
   */
  class TemporaryInputStream extends InputStream
  {
    /**
     * The input stream for any data written to a temporary file by the
     * temporary caching output stream.
     */
    private UnsynchronizedBufferedInputStream fin;

    /**
     * True if this input stream has been closed.
     */
    private boolean inClosed;

    /**
     * The offset into the remaining buffer.
     */
    private int off;

    /**
     * Opens the temporary file for reading, if one was created.
     */
    public TemporaryInputStream() throws IOException
    {
      // Each reader opens its own file stream and keeps its own buffer offset, so several readers
      // can read the same data one after another.
      if(tmpFile != null)
      {
        this.fin = new UnsynchronizedBufferedInputStream(new FileInputStream(tmpFile), buffer.length);
      }
    }

    /**
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException
    {
      if(inClosed)
      {
        throw new IOException(STREAM_CLOSED_MSG);
      }
      if(released)
      {
        throw new IOException(STREAM_RELEASED_MSG);
      }
      // The file holds the older bytes, so it is read to the end before the buffer tail; the file
      // stream is closed as soon as it is used up.
      if(fin != null)
      {
        int result = fin.read();
        if(result != -1)
        {
          return result;
        }
        fin.close();
        fin = null;
      }
      if(off < pos)
      {
        return buffer[off++] & 0xff;
      }
      return -1;
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int offb, int len) throws IOException
    {
      if(inClosed)
      {
        throw new IOException(STREAM_CLOSED_MSG);
      }
      if(released)
      {
        throw new IOException(STREAM_RELEASED_MSG);
      }
      if(b == null)
      {
        throw new NullPointerException();
      }
      if((offb < 0) || (offb > b.length) || (len < 0) || ((offb + len) > b.length) || ((offb + len) < 0))
      {
        throw new IndexOutOfBoundsException();
      }
      if(len == 0)
      {
        return 0;
      }
      if(fin != null)
      {
        // One call returns bytes from the file or from the buffer, never both, so short reads at
        // the boundary are expected.
        int result = fin.read(b, offb, len);
        if(result != -1)
        {
          return result;
        }
        fin.close();
        fin = null;
      }
      if(off < pos)
      {
        int toRead = Math.min(pos - off, len);
        System.arraycopy(buffer, off, b, offb, toRead);
        off += toRead;
        return toRead;
      }
      return -1;
    }

    /**
     * @see java.io.InputStream#skip(long)
     */
    public long skip(long n) throws IOException
    {
      if(inClosed)
      {
        throw new IOException(STREAM_CLOSED_MSG);
      }
      if(n <= 0)
      {
        return 0;
      }
      if(fin != null)
      {
        // A skip of zero is not taken as end of file. A single read tells whether the file is
        // really used up before moving on to the buffer.
        long skipped = fin.skip(n);
        if(skipped != 0)
        {
          return skipped;
        }
        if(fin.read() != -1)
        {
          return 1;
        }
        fin.close();
        fin = null;
      }
      // pos minus off is never negative, so the cast cannot overflow; 0 is returned at the end.
      int skipped = (int)Math.min(n, pos - off);
      off += skipped;
      return skipped;
    }

    /**
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException
    {
      if(inClosed)
      {
        throw new IOException(STREAM_CLOSED_MSG);
      }
      if(released)
      {
        throw new IOException(STREAM_RELEASED_MSG);
      }
      if(fin != null)
      {
        // At the file boundary this reports only the file's bytes, not those still in the buffer.
        return fin.available();
      }
      return pos - off;
    }

    /**
     * @see java.io.InputStream#close()
     */
    public void close() throws IOException
    {
      if(fin != null)
      {
        fin.close();
        fin = null;
      }
      // Make sure calls to read() etc. fail
      inClosed = true;
      // Otherwise, it becomes usable again
      if(released)
      {
        // The stream is marked closed before the exception is thrown, so a reader closed after
        // release cannot be used again.
        throw new IOException(STREAM_RELEASED_MSG);
      }
    }
  }
}
