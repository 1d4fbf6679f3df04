package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;

import java.io.IOException;

/**
 * This class builds a table of checksums of other segments in the old document.
 * It is built sequentially, so data may be cached.
 * 
 * The only way to access this table is by calling <code>computeXDelta</code>,
 * which is fairly self explanatory.
 * 
 * 
 */
public class DeltaTable
{
    /** Number of slots in the delta table hash */
    private static final int DELTA_TABLE_DICTIONARY_SIZE = 16381;

    /** Mask used to mask off the hash table shift bits */
    private static final int DELTA_TABLE_DICTIONARY_MASK = 0x3FFF;

    /** Number of bits to shift to get the hash table bits */
    private static final int DELTA_TABLE_DICTIONARY_SHIFT = 14;

    /**
     * When first building the table, the amount of the source document to read
     */
    private static final int DELTA_TABLE_WINDOW_SIZE = 131072;

    /**
     * 65536 bytes: how far ahead of the current target position the table is extended on later
     * calls.
     */
    private static final int DELTA_TABLE_HALF_WINDOW_SIZE = DELTA_TABLE_WINDOW_SIZE / 2;

    /**
     * 32768 bytes: the table is refilled once the current position comes within this distance of
     * f_checksumPos.
     */
    private static final int DELTA_TABLE_QUARTER_WINDOW_SIZE = DELTA_TABLE_HALF_WINDOW_SIZE / 2;

    /** Minimum block size to match */
    private static final int DELTA_SEGMENT_SIZE = 16;
    
    /**
     * The largest prime below 2^16, the Adler-32 modulus.
     */
    private static final int ADLER_BASE = 65521;

    /** Source document */
    RandomAccessContentSource f_sourceDocument;

    /** Table */
    private final long[] f_table = new long[DELTA_TABLE_DICTIONARY_SIZE];

    /** Table checksum values */
    private final int[] f_table_cksum = new int[DELTA_TABLE_DICTIONARY_SIZE];

    /** position at the end of the hash table values. */
    private long f_checksumPos;

    /**
     * Every slot starts at -1, which marks it as empty. A source offset is never negative.
     */
    public DeltaTable() {
        for ( int i = 0; i < DELTA_TABLE_DICTIONARY_SIZE; ++i ) {
            f_table[i] = -1;
        }
    }

    /**
     * @param buf
     * @param offset
     * @param len
     * @return the checksum
     */
    private static int stringHash(byte[] buf, int offset, int len) {
        // Adler-style sum: s1 starts at 1, and s2 accumulates the running s1 values. The result is
        // packed as s2 in the high 16 bits and s1 in the low 16 bits.
        int s1 = 1, s2 = 0;
        int limit = offset + len;
        for (int i = offset; i < limit; i++) {
            s1 += buf[i] & 0xFF;
            s2 += s1;
        }
        return (s2 << 16) + s1;
    }
    
    /**
     * Rolls the hash one byte forward. The outgoing byte contributed to s2 once for each of the
     * DELTA_SEGMENT_SIZE positions, plus the initial 1 of s1.
     */
    private int updateHash(int hashCode, byte outgoing, byte incoming) {
        int s1 = (hashCode & 0xFFFF) - (outgoing & 0xFF);
        int s2 = (hashCode >>> 16) - (outgoing & 0xFF) * DELTA_SEGMENT_SIZE - 1;
        s1 += incoming & 0xFF;
        s2 += s1;
        if (s1 < 0) {
            s1 += ADLER_BASE;
        } else if (s1 >= ADLER_BASE) {
            s1 -= ADLER_BASE;
        }
        if (s2 < 0) {
            s2 += ADLER_BASE;
        } else if (s2 >= ADLER_BASE) {
            s2 -= ADLER_BASE;
        }
        return (s2 << 16) + s1;
    }

    /**
     * Make sure the table has data for the range specified.
     * 
     * @param curPos
     *            source document read pointer
     * @exception IOException
     *                if an I/O error occurs.
     */
    private void populateTable(long curPos) throws IOException {
        // Sample a chunk of the source document ahead of the current position
        if (f_checksumPos >= f_sourceDocument.getLength()) {
            return;
        }
      
        // The source is indexed at fixed, non-overlapping 16-byte boundaries. A later segment with
        // the same slot overwrites an earlier one, so the nearest position wins.
        byte[] segment = new byte[DELTA_SEGMENT_SIZE];
        long limit = f_sourceDocument.getLength();
        if (f_checksumPos == 0) {
            // this is the first time that we are called
            if (limit > DELTA_TABLE_WINDOW_SIZE) {
                limit = DELTA_TABLE_WINDOW_SIZE;
            }
        } else {
            // checksumPos is set to the file offset where we end the last time around.
            // if the current position in the source check is has only moved a small amount
            // the new position in the new file, then find more checksum segments ahead
            if (f_checksumPos - DELTA_TABLE_QUARTER_WINDOW_SIZE > curPos) {
                // The table still reaches more than a quarter window beyond curPos, so there is
                // nothing to add yet.
                return;
            }
            if (limit > curPos + DELTA_TABLE_HALF_WINDOW_SIZE) {
                limit = curPos + DELTA_TABLE_HALF_WINDOW_SIZE;
            }
        }
        // The strict < means a final segment ending exactly at limit is not indexed.
        while (f_checksumPos + DELTA_SEGMENT_SIZE < limit) {
            f_sourceDocument.copyBytes(segment, f_checksumPos, DELTA_SEGMENT_SIZE);
            int sig = stringHash(segment, 0, segment.length);
            int intermed = sig >>> DELTA_TABLE_DICTIONARY_SHIFT;
            // Folds the 32-bit signature to the table size by adding three times the high bits to
            // the low 14 bits. It is folded twice, then reduced once, because 2^14 exceeds the
            // 16381 slots.
            int hashCode = (sig & DELTA_TABLE_DICTIONARY_MASK) + intermed + intermed + intermed;
            intermed = hashCode >>> DELTA_TABLE_DICTIONARY_SHIFT;
            hashCode = (hashCode & DELTA_TABLE_DICTIONARY_MASK) + intermed + intermed + intermed;
            if (hashCode >= DELTA_TABLE_DICTIONARY_SIZE) {
              hashCode -= DELTA_TABLE_DICTIONARY_SIZE;
            }

            // The offset and full signature are stored together. A slot hit is accepted only when
            // both the signature matches and verifyMatch confirms the bytes.
            f_table[hashCode] = f_checksumPos;
            f_table_cksum[hashCode] = sig;
            f_checksumPos += DELTA_SEGMENT_SIZE;
        }
    }

    /**
     * Compute the delta from one document to another document. This method will
     * read the first file and store each block of characters using an adler
     * checksum. It will then try to find duplication in the second file and
     * then create a series of insert and copy instructions describing how to
     * rebuild the second file from the first.
     * 
     * The instructions are stored in <code>delta</code> by calling its
     * <code>addInsertInstruction</code> and <code>addCopyInstruction</code>
     * methods.
     * 
     * @param delta
     *            the document to hold the deltas
     * @param source
     *            source document
     * @param targetDocument
     *            target document
     * @exception IOException
     *                if an I/O error occurs.
     */
    public void computeXDelta(ContentStorageDelta delta, RandomAccessContentSource source,
            RandomAccessContentSource targetDocument)
            throws IOException {
        f_sourceDocument = source;

        // curpoint is the start of the current 16-byte target window. insertLen is the number of
        // unmatched target bytes just before curpoint that have not yet been emitted.
        long curpoint = 0;
        long insertLen = 0;
        byte[] currentSegment = new byte[DELTA_SEGMENT_SIZE];
        // A target shorter than one segment can never match. It falls through and is emitted as a
        // single insert.
        if (targetDocument.getLength() >= DELTA_SEGMENT_SIZE) {
            targetDocument.copyBytes(currentSegment, curpoint, DELTA_SEGMENT_SIZE);
            int adler = stringHash(currentSegment, 0, DELTA_SEGMENT_SIZE);
            while (true) {
                populateTable(curpoint);
                int intermed = adler >>> DELTA_TABLE_DICTIONARY_SHIFT;
                int hashCode = (adler & DELTA_TABLE_DICTIONARY_MASK) + intermed + intermed + intermed;
                intermed = hashCode >>> DELTA_TABLE_DICTIONARY_SHIFT;
                hashCode = (hashCode & DELTA_TABLE_DICTIONARY_MASK) + intermed + intermed + intermed;
                if (hashCode >= DELTA_TABLE_DICTIONARY_SIZE) {
                  hashCode -= DELTA_TABLE_DICTIONARY_SIZE;
                }
                long tablePos = f_table[hashCode];

                // -1 marks an empty slot, which is what all slots are
                // initialized to in the constructor.
                if ((tablePos != -1) && f_table_cksum[hashCode] == adler
                        && verifyMatch(targetDocument, curpoint, tablePos)) {
                    long backextend = extendMatchBackwards(targetDocument, insertLen, curpoint, tablePos);
                    long forwardextend = extendMatchForwards(targetDocument, curpoint, tablePos, DELTA_SEGMENT_SIZE);

                    // Bytes gained by extending backwards are taken out of the pending insert and
                    // covered by the copy instead.
                    insertLen -= backextend;
                    if (insertLen > 0) {
                        delta.addInsertInstruction(targetDocument, curpoint - backextend - insertLen, insertLen);
                        insertLen = 0;
                    }

                    // The copy starts backextend bytes before the source match and spans the back
                    // extension, the segment and the forward extension.
                    delta.addCopyInstruction(tablePos - backextend, backextend + DELTA_SEGMENT_SIZE + forwardextend);
                    curpoint += DELTA_SEGMENT_SIZE + forwardextend;
                    if (curpoint + DELTA_SEGMENT_SIZE > targetDocument.getLength()) {
                        break;
                    }
                    targetDocument.copyBytes(currentSegment, curpoint, DELTA_SEGMENT_SIZE);
                    adler = stringHash(currentSegment, 0, DELTA_SEGMENT_SIZE);
                } else {
                    insertLen++;
                    curpoint++;
                    // No full window is left. The pending bytes and the tail are emitted as one
                    // insert after the loop.
                    if (curpoint + DELTA_SEGMENT_SIZE > targetDocument.getLength()) {
                        break;
                    }
                    byte outgoing = currentSegment[0];
                    targetDocument.copyBytes(currentSegment, curpoint, DELTA_SEGMENT_SIZE);
                    // Slides the window by one byte using the rolling hash instead of rehashing
                    // all 16 bytes.
                    adler = updateHash(adler, outgoing, currentSegment[DELTA_SEGMENT_SIZE - 1]);
                }
           }
        }

        // Covers the pending unmatched bytes plus any tail shorter than a segment. For example,
        // with a length of 100, curpoint 90 and insertLen 5, the insert runs from offset 85 for 15
        // bytes.
        if (insertLen > 0 || targetDocument.getLength() > curpoint) {
            delta.addInsertInstruction(targetDocument, curpoint - insertLen, targetDocument.getLength() - curpoint + insertLen);
        }
    }

    /**
     * Verify that the checksum that was matched is indeed a match. This entails
     * reading the data from the source document at that point.
     * 
     * @param targetDocument
     *            target document
     * @param targetPoint
     *            the location of the matching block in the target document
     * @param sourcePoint
     *            the location of the matching block in the source document that
     *            needs to be checked
     * @return true if the block is really a match
     * @exception IOException
     *                if an I/O error occurs.
     */
    public boolean verifyMatch(RandomAccessContentSource targetDocument, long targetPoint, long sourcePoint)
            throws IOException {
        byte[] targetSegment = new byte[DELTA_SEGMENT_SIZE];
        targetDocument.copyBytes(targetSegment, targetPoint, DELTA_SEGMENT_SIZE);

        byte[] sourceSegment = new byte[DELTA_SEGMENT_SIZE];
        f_sourceDocument.copyBytes(sourceSegment, sourcePoint, DELTA_SEGMENT_SIZE);

        for (int i = 0; i < DELTA_SEGMENT_SIZE; i++) {
            if (targetSegment[i] != sourceSegment[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extend the match by looking for equal characters backwards from the point
     * the match was made.
     * 
     * @param targetDocument
     *            target document
     * @param insertLen
     *            The current size of the area that is going to be inserted
     *            which is before curPoint
     * @param curPoint
     *            The point that is the head of a match in the target document
     * @param matchPoint
     *            The point that is the head of a match in the source document
     * @return How far a match can be extended backwards
     * @exception IOException
     *                if an I/O error occurs.
     */
    public long extendMatchBackwards(RandomAccessContentSource targetDocument, long insertLen, long curPoint, long matchPoint)
            throws IOException {
        long size = 0;
        // Never moves past the pending insert bytes or the start of the source, so a copy cannot
        // overlap one emitted earlier.
        while (insertLen != 0 && matchPoint != 0) {
            insertLen--;
            matchPoint--;
            curPoint--;
            if (targetDocument.getByte(curPoint) != f_sourceDocument.getByte(matchPoint)) {
                break;
            }
            size++;
        }
        return size;
    }

    /**
     * Extend the match by looking for equal characters forwards past the
     * matched segment.
     * 
     * @param targetDoc
     *            target document
     * @param targetMatchPoint
     *            The point that is the head of the matched segment in the target document.
     * @param sourceMatchPoint
     *            The point that is the head of the matched segment in the source document.
     * @param matchlen
     *            The size of the segment
     * @return Number of bytes past the matched segment that can be extended
     * @exception IOException
     *                if an I/O error occurs.
     */
    public long extendMatchForwards(RandomAccessContentSource targetDoc, long targetMatchPoint, long sourceMatchPoint,
            int matchlen)
            throws IOException {
        long targetLength = targetDoc.getLength();
        long sourceLength = f_sourceDocument.getLength();
        long extensionLength = 0;
        // Stops at the end of either document or at the first byte that differs.
        while (targetMatchPoint + matchlen + extensionLength < targetLength
                && sourceMatchPoint + matchlen + extensionLength < sourceLength
                && targetDoc.getByte(targetMatchPoint + matchlen + extensionLength) == f_sourceDocument.getByte(sourceMatchPoint + matchlen + extensionLength)) {
            extensionLength++;
        }
        return extensionLength;
    }

}
