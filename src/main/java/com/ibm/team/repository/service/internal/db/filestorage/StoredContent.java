package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.zip.GZIPInputStream;

/**
 * Immutable description of one stored content blob: identity, owner, sizes, compression and hash.
 * Every constructor ends in the fourteen-argument one, which rejects a null hash code and any line
 * delimiter outside the four listed.
 */
public final class StoredContent implements Cloneable
{
  static final String CLASS_NAME = "StoredContent(";
  static final String COMMA_SPACE = ", ";
  static final String CLOSE_PAREN = ")";

  private final UUID fContentId;
  private final boolean fContentClaimed;
  private final UUID fOwnerItemId;
  private final int fOwnerItemTypeDBId;
  private final InputStream fContentStream;
  private final long fSize;
  private final long fStoredSize;
  private final String fMimeType;
  private final String fEncoding;
  private final LineDelimiter fLineDelimiter;
  private final Timestamp fLastModified;
  private final UUID fDeltaParent;
  private final CompressionMethod fCompressionMethod;
  private final HashCode fContentHashCode;

  /**
   * Create a new stored content instance.
   * 
   * @param contendId
   *          the content ID
   * @param ownerItemId
   *          the owning item ID
   * @param contentStream
   *          the stream of byte values that represents the content
   * @param size
   *          the size (in bytes) of the content
   * @param mimeType
   *          the MIME type of the content
   * @param lineDelimiter
   *          the content's line delimiter
   * @param lastModified
   *          the date of the last modification
   * @param contentHashCode
   *          the hash code of the content stream
   */
  public StoredContent(UUID contendId, UUID ownerItemId, InputStream contentStream, long size, String mimeType, LineDelimiter lineDelimiter, Timestamp lastModified, HashCode contentHashCode,
      String encoding)
  {
    // Passes a null delta parent, so the content is stored RAW with its stored size equal to its
    // size.
    this(contendId, ownerItemId, contentStream, size, mimeType, lineDelimiter, lastModified, null, contentHashCode, encoding);
  }

  /**
   * Create a new stored content instance, with the "claimed" flag set
   * explicitly.
   * 
   * @param contendId
   *          the content ID
   * @param isClaimed
   *          if {@code true}, this is an archive content that has already been
   *          claimed
   * @param ownerItemId
   *          the owning item ID
   * @param owningItemTypeDbId
   *          the DB ID of the owning item's type; -1 if not set
   * @param contentStream
   *          the stream of byte values that represents the content
   * @param size
   *          the size (in bytes) of the content
   * @param mimeType
   *          the MIME type of the content
   * @param lineDelimiter
   *          the content's line delimiter
   * @param lastModified
   *          the date of the last modification
   * @param contentHashCode
   *          the hash code of the content stream
   * @param encoding
   *          the content's character encoding (may be <code>null</code>)
   */
  public StoredContent(UUID contendId, boolean isClaimed, UUID ownerItemId, int owningItemTypeDbId, InputStream contentStream, long size, String mimeType, LineDelimiter lineDelimiter,
      Timestamp lastModified, HashCode contentHashCode, String encoding)
  {
    // Passes a null delta parent, so the content is stored RAW with its stored size equal to its
    // size.
    this(contendId, isClaimed, ownerItemId, owningItemTypeDbId, contentStream, size, mimeType, lineDelimiter, lastModified, null, contentHashCode, encoding);
  }

  /**
   * Create a new stored content instance for RAW content.
   * 
   * @param contendId
   *          the content ID
   * @param ownerItemId
   *          the owning item ID
   * @param contentStream
   *          the stream of byte values that represents the raw content
   * @param size
   *          the size (in bytes) of the raw content
   * @param mimeType
   *          the MIME type of the content
   * @param lineDelimiter
   *          the content's line delimiter
   * @param lastModified
   *          the date of the last modification
   * @param deltaParentUUID
   *          the delta parent UUID
   * @param contentHashCode
   *          the hash code of the raw content stream
   * @param encoding
   *          the content's character encoding (may be <code>null</code>)
   */
  public StoredContent(UUID contendId, UUID ownerItemId, InputStream contentStream, long size, String mimeType, LineDelimiter lineDelimiter, Timestamp lastModified, UUID deltaParentUUID,
      HashCode contentHashCode, String encoding)
  {
    // RAW content is not compressed, so the same size is given both as size and as stored size;
    // for example 4096 unpacked bytes are also 4096 stored bytes.
    this(contendId, ownerItemId, contentStream, size, size, mimeType, lineDelimiter, lastModified, deltaParentUUID, CompressionMethod.RAW, contentHashCode, encoding);
  }

  /**
   * Create a new stored content instance for RAW content, with the "claimed"
   * flag set explicitly.
   * 
   * @param contendId
   *          the content ID
   * @param isClaimed
   *          if {@code true}, this is an archive content that has already been
   *          claimed
   * @param ownerItemId
   *          the owning item ID
   * @param owningItemTypeDbId
   *          the DB ID of the owning item's type; -1 if not set
   * @param contentStream
   *          the stream of byte values that represents the raw content
   * @param size
   *          the size (in bytes) of the raw content
   * @param mimeType
   *          the MIME type of the content
   * @param lineDelimiter
   *          the content's line delimiter
   * @param lastModified
   *          the date of the last modification
   * @param deltaParentUUID
   *          the delta parent UUID
   * @param contentHashCode
   *          the hash code of the raw content stream
   * @param encoding
   *          the content's character encoding (may be <code>null</code>)
   */
  public StoredContent(UUID contendId, boolean isClaimed, UUID ownerItemId, int owningItemTypeDbId, InputStream contentStream, long size, String mimeType, LineDelimiter lineDelimiter,
      Timestamp lastModified, UUID deltaParentUUID, HashCode contentHashCode, String encoding)
  {
    // RAW content is not compressed, so the same size is given both as size and as stored size.
    this(contendId, isClaimed, ownerItemId, owningItemTypeDbId, contentStream, size, size, mimeType, lineDelimiter, lastModified, deltaParentUUID, CompressionMethod.RAW, contentHashCode, encoding);
  }

  /**
   * Create a new stored content instance.
   * 
   * @param contendId
   *          the content ID
   * @param ownerItemId
   *          the owning item ID
   * @param contentStream
   *          the stream of byte values that represents the optionally
   *          compressed content
   * @param size
   *          the size (in bytes) of the unpacked content
   * @param storedSize
   *          the size (in bytes) of the optionally compressed content
   * @param mimeType
   *          the MIME type of the content
   * @param lineDelimiter
   *          the content's line delimiter
   * @param lastModified
   *          the date of the last modification
   * @param deltaParentUUID
   *          the delta parent UUID
   * @param contentHashCode
   *          the hash code of the raw content stream
   * @param encoding
   *          the content's character encoding (may be <code>null</code>)
   */
  public StoredContent(UUID contendId, UUID ownerItemId, InputStream contentStream, long size, long storedSize, String mimeType, LineDelimiter lineDelimiter, Timestamp lastModified,
      UUID deltaParentUUID, CompressionMethod compressionMethod, HashCode contentHashCode, String encoding)
  {
    // Content built without an explicit claimed flag is never claimed, and -1 marks the owning
    // item type as not set.
    this(contendId, false, ownerItemId, -1, contentStream, size, storedSize, mimeType, lineDelimiter, lastModified, deltaParentUUID, compressionMethod, contentHashCode, encoding);
  }

  /**
   * Create a new stored content instance, with the "claimed" flag set
   * explicitly.
   * 
   * @param contendId
   *          the content ID
   * @param isClaimed
   *          if {@code true}, this is an archive content that has already been
   *          claimed
   * @param ownerItemId
   *          the owning item ID
   * @param owningItemTypeDbId
   *          the DB ID of the owning item's type; -1 if not set
   * @param contentStream
   *          the stream of byte values that represents the optionally
   *          compressed content
   * @param size
   *          the size (in bytes) of the unpacked content
   * @param storedSize
   *          the size (in bytes) of the optionally compressed content
   * @param mimeType
   *          the MIME type of the content
   * @param lineDelimiter
   *          the content's line delimiter
   * @param lastModified
   *          the date of the last modification
   * @param deltaParentUUID
   *          if the content is the result of a delta compression operation,
   *          identifies the delta parent; otherwise, <code>null</code>
   * @param contentHashCode
   *          the hash code of the raw content stream
   * @param encoding
   *          the content's character encoding (may be <code>null</code>)
   */
  public StoredContent(UUID contendId, boolean isClaimed, UUID ownerItemId, int owningItemTypeDbId, InputStream contentStream, long size, long storedSize, String mimeType,
      LineDelimiter lineDelimiter, Timestamp lastModified, UUID deltaParentUUID, CompressionMethod compressionMethod, HashCode contentHashCode, String encoding)
  {
    fContentId = contendId;
    fContentClaimed = isClaimed;
    fOwnerItemId = ownerItemId;
    fOwnerItemTypeDBId = owningItemTypeDbId;
    fContentStream = contentStream;
    fSize = size;
    fMimeType = mimeType;
    fEncoding = encoding;
    fLastModified = lastModified;
    fDeltaParent = deltaParentUUID;
    fCompressionMethod = compressionMethod;
    fStoredSize = storedSize;
    // Only these four delimiter constants are accepted; a null delimiter also fails this test and
    // throws.
    if(lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE &&
       lineDelimiter != LineDelimiter.LINE_DELIMITER_LF &&
       lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF &&
       lineDelimiter != LineDelimiter.LINE_DELIMITER_CR)
      throw new IllegalArgumentException();
    fLineDelimiter = lineDelimiter;
    // The hash code is required because toString and callers use it without a null check.
    if(contentHashCode == null)
      throw new IllegalArgumentException();
    fContentHashCode = contentHashCode;
  }

  /**
   * Create a clone without the content stream. Calling getContentStream on a
   * clone will return null.
   */
  @Override
  public StoredContent clone()
  {
    // The clone shares no stream, because the stream can be read only once. The timestamp is
    // copied so that changes to the clone's date do not reach this instance; a null last-modified
    // date throws NullPointerException here.
    StoredContent clone = new StoredContent(fContentId, fContentClaimed, fOwnerItemId, fOwnerItemTypeDBId, null, fSize, fStoredSize, fMimeType, fLineDelimiter, new Timestamp(fLastModified.getTime()),
        fDeltaParent, fCompressionMethod, fContentHashCode, fEncoding);
    return clone;
  }
  
  /**
   * Create a new input stream to read the packed content. For packed content,
   * the returned stream will internally use decompression on-the-fly.
   * 
   * If the raw stream (single use) is required, you should use
   * getContentStream().
   * 
   * @return the input stream from which to read the packed content
   */
  public InputStream contentStream()
  {
    // GZIP content is wrapped so callers read unpacked bytes. The constructor reads the gzip
    // header at once, so calling this starts to use up the single-use stream.
    if(fCompressionMethod == CompressionMethod.GZIP)
    {
      GZIPInputStream gzipIn = null;
      try
      {
        gzipIn = new GZIPInputStream(fContentStream, 8192);
      }
      catch (IOException e)
      {
        // A stream that is unreadable or has a bad gzip header gives null rather than an
        // exception, so callers must check for null.
        gzipIn = null;
      }
      return gzipIn;
    }

    // Any method other than GZIP returns the stored stream as it is.
    return fContentStream;
  }

  /**
   * Raw stream access. Useful when the stream is being recompressed or its size
   * is needed. It uses the client supplied stream which is single use only. If
   * you are reusing an existing stored content, make sure you are creating a
   * new stream from somewhere.
   */
  public InputStream getContentStream()
  {
    return fContentStream;
  }

  public long size()
  {
    return fSize;
  }

  public String mimeType()
  {
    return fMimeType;
  }

  public UUID uuid()
  {
    return fContentId;
  }

  public boolean isClaimed()
  {
    return fContentClaimed;
  }

  public UUID ownerItemId()
  {
    return fOwnerItemId;
  }

  public int ownerItemTypeDBId()
  {
    return fOwnerItemTypeDBId;
  }

  public UUID deltaParent()
  {
    return fDeltaParent;
  }

  /**
   * The delta parent is optional; null means the content has no delta parent.
   */
  public boolean hasDeltaParent()
  {
    if(fDeltaParent != null)
    {
      return true;
    }
    return false;
  }

  public CompressionMethod compressionMethod()
  {
    return fCompressionMethod;
  }

  public long storedSize()
  {
    return fStoredSize;
  }

  public Timestamp lastModified()
  {
    return fLastModified;
  }

  /**
   * Get the line delimiter.
   * 
   * @return returns the line delimiter.
   */
  public LineDelimiter lineDelimiter()
  {
    return fLineDelimiter;
  }

  /**
   * Get the hash code.
   * 
   * @return returns the hash code.
   */
  public HashCode contentHashCode()
  {
    return fContentHashCode;
  }

  @Override
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    // Fails with NullPointerException if the content ID is null.
    b.append(CLASS_NAME).append(uuid().getUuidValue()).append(COMMA_SPACE).append(mimeType()).append(COMMA_SPACE).append(size());
    if(hasDeltaParent())
    {
      b.append(COMMA_SPACE).append(deltaParent().getUuidValue());
    }
    // The delimiter is shown through its own toString; the hash code is never null, as the
    // constructor ensures.
    b.append(COMMA_SPACE).append(fLineDelimiter).append(COMMA_SPACE).append(fContentHashCode.toString()).append(CLOSE_PAREN);

    return b.toString();
  }

  public String characterEncoding()
  {
    return fEncoding;
  }
}
