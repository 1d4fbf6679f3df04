package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One entry of a ustar (POSIX.1-1988) tar archive: the fields of its 512-byte header.
 * Entries are written by {@link TarOutputStream} and read by {@link TarInputStream} and
 * {@link TarFile}.
 */
public class TarEntry {

    /** Size of a tar block; headers and padded entry data are made of blocks. */
    static final int BLOCK_SIZE = 512;

    /** Type flag of a GNU long-name entry whose data is the name of the next entry. */
    static final byte GNU_LONG_NAME = (byte) 'L';

    /** Type flag of a pax extended header for the next entry. */
    static final byte PAX_HEADER = (byte) 'x';

    /** Type flag of a pax global extended header. */
    static final byte PAX_GLOBAL_HEADER = (byte) 'g';

    /**
     * Sizes of the ustar name and prefix fields; a longer path is split between them at a '/'.
     */
    private static final int NAME_LENGTH = 100;
    private static final int PREFIX_LENGTH = 155;

    private String name;
    private final long mode;
    private final long userId;
    private final long groupId;
    private long size;
    private final long modTime;
    private final byte typeFlag;
    private final String linkName;
    private final String userName;
    private final String groupName;
    private final long devMajor;
    private final long devMinor;
    private final long accessTime;
    private final long changeTime;

    /**
     * Creates an entry.
     *
     * @param name path of the entry in the archive, '/' separated
     * @param mode permission bits, e.g. 0644
     * @param userId owner user id
     * @param groupId owner group id
     * @param size number of data bytes (patched when the entry is written with another size)
     * @param modTime modification time in seconds since the epoch
     * @param typeFlag ustar type flag, '0' for a regular file, '5' for a directory
     * @param linkName target of a link entry, may be empty
     * @param userName owner user name, may be empty
     * @param groupName owner group name, may be empty
     * @param devMajor device major number of a device entry
     * @param devMinor device minor number of a device entry
     * @param accessTime access time in seconds; kept with the entry only, ustar has no field for it
     * @param changeTime change time in seconds; kept with the entry only, ustar has no field for it
     */
    public TarEntry(String name, long mode, long userId, long groupId, long size, long modTime,
            byte typeFlag, String linkName, String userName, String groupName, long devMajor,
            long devMinor, long accessTime, long changeTime) {
        this.name = name;
        this.mode = mode;
        this.userId = userId;
        this.groupId = groupId;
        this.size = size;
        this.modTime = modTime;
        this.typeFlag = typeFlag;
        // Empty strings stand for absent text fields, so writeHeader encodes them without null
        // checks.
        this.linkName = linkName == null ? "" : linkName; //$NON-NLS-1$
        this.userName = userName == null ? "" : userName; //$NON-NLS-1$
        this.groupName = groupName == null ? "" : groupName; //$NON-NLS-1$
        this.devMajor = devMajor;
        this.devMinor = devMinor;
        this.accessTime = accessTime;
        this.changeTime = changeTime;
    }

    /**
     * @return the path of the entry in the archive
     */
    public String getName() {
        return name;
    }

    /**
     * @return the number of data bytes of the entry
     */
    public long getSize() {
        return size;
    }

    void setName(String name) {
        this.name = name;
    }

    void setSize(long size) {
        this.size = size;
    }

    byte getTypeFlag() {
        return typeFlag;
    }

    /**
     * Tells whether the name fits the ustar name and prefix fields without a GNU long-name entry.
     */
    boolean fitsHeader() {
        // -1 or a split index means the name fits; only -2 needs a long-name entry.
        return splitIndex(name.getBytes(StandardCharsets.UTF_8)) >= -1;
    }

    /**
     * Where the encoded name is split into prefix and name: -1 when it fits the name field alone,
     * the index of the separating '/' when it fits both fields, -2 when it cannot fit.
     */
    private static int splitIndex(byte[] bytes) {
        if (bytes.length <= NAME_LENGTH) {
            return -1;
        }
        // Scans from the end for a '/' with at most 155 bytes before it and 100 after. E.g. a
        // 120-byte path with its only '/' at index 50 gives a 50-byte prefix and a 69-byte name. A
        // '/' at index 0 is not used, as it would leave an empty prefix.
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] == '/' && i <= PREFIX_LENGTH && bytes.length - i - 1 <= NAME_LENGTH && i > 0) {
                return i;
            }
        }
        return -2;
    }

    /**
     * Writes the 512-byte ustar header of this entry into <code>header</code>. A name that does
     * not fit is cut; callers write a GNU long-name entry before such an entry.
     */
    void writeHeader(byte[] header) {
        // Cleared first so unused field bytes are NUL, which readers take as field ends and the
        // checksum counts as zero.
        java.util.Arrays.fill(header, (byte) 0);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int split = splitIndex(nameBytes);
        // The '/' itself is not stored; readHeader puts it back between prefix and name.
        if (split >= 0) {
            putBytes(header, 345, PREFIX_LENGTH, nameBytes, 0, split);
            putBytes(header, 0, NAME_LENGTH, nameBytes, split + 1, nameBytes.length - split - 1);
        } else {
            putBytes(header, 0, NAME_LENGTH, nameBytes, 0, Math.min(nameBytes.length, NAME_LENGTH));
        }
        putNumber(header, 100, 8, mode);
        putNumber(header, 108, 8, userId);
        putNumber(header, 116, 8, groupId);
        putNumber(header, 124, 12, size);
        putNumber(header, 136, 12, modTime);
        header[156] = typeFlag;
        putString(header, 157, 100, linkName);
        // The magic "ustar" with its NUL, then the version "00".
        putString(header, 257, 6, "ustar"); //$NON-NLS-1$
        header[263] = '0';
        header[264] = '0';
        putString(header, 265, 32, userName);
        putString(header, 297, 32, groupName);
        putNumber(header, 329, 8, devMajor);
        putNumber(header, 337, 8, devMinor);
        // the checksum is computed with its own field filled with spaces
        java.util.Arrays.fill(header, 148, 156, (byte) ' ');
        // Written as six zero-padded octal digits, then NUL and space: a sum of 4660 is octal
        // 11064 and is written "011064".
        long sum = checksum(header);
        String octal = Long.toOctalString(sum);
        for (int i = 0; i < 6; i++) {
            int k = octal.length() - 6 + i;
            header[148 + i] = (byte) (k < 0 ? '0' : octal.charAt(k));
        }
        header[154] = 0;
        header[155] = ' ';
    }

    /**
     * Reads an entry from a 512-byte header block.
     *
     * @throws IOException if the header checksum does not match
     */
    static TarEntry readHeader(byte[] header) throws IOException {
        // The stored sum was computed with its own field as eight spaces, so the field is
        // overwritten in the caller's array before summing.
        long stored = parseNumber(header, 148, 8);
        java.util.Arrays.fill(header, 148, 156, (byte) ' ');
        if (stored != checksum(header)) {
            throw new IOException("Tar header checksum mismatch"); //$NON-NLS-1$
        }
        String name = parseString(header, 0, NAME_LENGTH);
        // The prefix is only read when the magic field starts with "ustar".
        if (header[257] == 'u' && header[258] == 's' && header[259] == 't' && header[260] == 'a' && header[261] == 'r') {
            String prefix = parseString(header, 345, PREFIX_LENGTH);
            if (prefix.length() > 0) {
                name = prefix + "/" + name; //$NON-NLS-1$
            }
        }
        // Access and change times have no ustar field and are read as 0.
        return new TarEntry(name, parseNumber(header, 100, 8), parseNumber(header, 108, 8),
                parseNumber(header, 116, 8), parseNumber(header, 124, 12), parseNumber(header, 136, 12),
                header[156], parseString(header, 157, 100), parseString(header, 265, 32),
                parseString(header, 297, 32), parseNumber(header, 329, 8), parseNumber(header, 337, 8), 0, 0);
    }

    /**
     * Bytes are added unsigned (0 to 255), so a UTF-8 name byte above 0x7F adds its full value.
     */
    private static long checksum(byte[] header) {
        long sum = 0;
        for (byte b : header) {
            sum += b & 0xFF;
        }
        return sum;
    }

    private static void putBytes(byte[] header, int offset, int length, byte[] src, int from, int count) {
        System.arraycopy(src, from, header, offset, Math.min(length, count));
    }

    private static void putString(byte[] header, int offset, int length, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        putBytes(header, offset, length, bytes, 0, bytes.length);
    }

    /**
     * Writes a number as zero-padded octal ending with NUL, or in the GNU base-256 form (first
     * byte 0x80) when it is too large for the octal digits.
     */
    private static void putNumber(byte[] header, int offset, int length, long value) {
        String octal = Long.toOctalString(value);
        // Octal leaves one byte for the NUL. An 8-byte field holds 7 digits, e.g. mode 0644
        // becomes "0000644" then NUL. A 12-byte size holds 11 digits, up to 8589934591.
        if (value >= 0 && octal.length() <= length - 1) {
            int pad = length - 1 - octal.length();
            for (int i = 0; i < pad; i++) {
                header[offset + i] = '0';
            }
            for (int i = 0; i < octal.length(); i++) {
                header[offset + pad + i] = (byte) octal.charAt(i);
            }
            header[offset + length - 1] = 0;
        } else {
            // Big-endian from the last byte; the first byte is then set to 0x80 to mark the
            // base-256 form.
            for (int i = length - 1; i > 0; i--) {
                header[offset + i] = (byte) value;
                value >>= 8;
            }
            header[offset] = (byte) 0x80;
        }
    }

    private static long parseNumber(byte[] header, int offset, int length) {
        // A set high bit marks base-256; the bytes after the first are read big-endian.
        if ((header[offset] & 0x80) != 0) {
            long value = 0;
            for (int i = 1; i < length; i++) {
                value = (value << 8) | (header[offset + i] & 0xFF);
            }
            return value;
        }
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = header[i];
            // Leading spaces are skipped, and parsing stops at NUL or at a space after digits, so
            // "0000644" with NUL and "   644 " both give 0644 (420).
            if (b >= '0' && b <= '7') {
                value = (value << 3) + (b - '0');
            } else if (b == 0 || (b == ' ' && value != 0)) {
                break;
            }
        }
        return value;
    }

    private static String parseString(byte[] header, int offset, int length) {
        int end = offset;
        // Stops at the first NUL or at the end of the field; a full field has no NUL.
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }
}
