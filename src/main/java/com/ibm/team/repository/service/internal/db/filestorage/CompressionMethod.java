package com.ibm.team.repository.service.internal.db.filestorage;

/**
 * The compression method used on a stored content can be any of the following:
 * 
 * <ol>
 * <li>CompressionMethod.RAW is no compression. The file is stored, raw, in the database using the compressed file header.
 *   <li>CompressionMethod.DELTA is byte delta compression. The file can be reconstructed by using the delta data 
 *      in the compression file header and applying it against the target file specified by 'DeltaRefChecksum'
 *   <li>CompressionMethod.GZIP is Gzip compression.
 * </ol>
 * 
 *
 */
public enum CompressionMethod {

    /**
     * The numbers are the values stored in the database column, so existing rows depend on them.
     * Never renumber or reuse a value.
     */
    RAW(0), DELTA(1), GZIP(2);
    
    private final int columnValue;
    
    private CompressionMethod(int columnValue) {
        this.columnValue = columnValue;
    }
    
    public int columnValue() {
        return columnValue;
    }
    
    /**
     * Maps a stored column value back to its constant. Returns null for a value no constant has,
     * so callers must handle an unknown method.
     */
    public static CompressionMethod getCompressionMethod(int value) {
        for (CompressionMethod method : values()) {
            if (method.columnValue() == value) {
                return method;
            }
        }
        return null;
    }
}
