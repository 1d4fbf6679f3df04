/*
 * Describes stored content: its ID, media type, encoding, byte length, the content it is a delta
 * of, a checksum, a line-delimiter setting and a delimiter count. The checksum, the delimiter
 * setting and the delimiter count each keep a separate set flag, so an explicit zero differs from
 * never set. contentLength is also primitive but has no flag, so zero is its unset value.
 * getLineDelimiter and getRawHashCode consult those flags, while getRawLength returns the length.
 * Each setter calls checkMutable and passes boxed old and new values to changed, and the
 * reflective methods route through the same setters.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.utils.HashCode;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>Content</em>: the description of a stored content (file contents), owned by an item.
 */
public class ContentImpl extends HelperImpl implements Content {

    /**
     * Resolved first by textual static order, since the eight feature lookups below all read it.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Content"); //$NON-NLS-1$
    private static final EStructuralFeature CONTENT_ID = RepositoryPackageImpl.feature(ECLASS, "contentId"); //$NON-NLS-1$
    private static final EStructuralFeature CONTENT_TYPE = RepositoryPackageImpl.feature(ECLASS, "contentType"); //$NON-NLS-1$
    private static final EStructuralFeature CHARACTER_ENCODING = RepositoryPackageImpl.feature(ECLASS, "characterEncoding"); //$NON-NLS-1$
    private static final EStructuralFeature CONTENT_LENGTH = RepositoryPackageImpl.feature(ECLASS, "contentLength"); //$NON-NLS-1$
    private static final EStructuralFeature DELTA_PREDECESSOR = RepositoryPackageImpl.feature(ECLASS, "deltaPredecessor"); //$NON-NLS-1$
    private static final EStructuralFeature CHECKSUM = RepositoryPackageImpl.feature(ECLASS, "checksum"); //$NON-NLS-1$
    private static final EStructuralFeature LINE_DELIMITER_SETTING = RepositoryPackageImpl.feature(ECLASS, "lineDelimiterSetting"); //$NON-NLS-1$
    private static final EStructuralFeature LINE_DELIMITER_COUNT = RepositoryPackageImpl.feature(ECLASS, "lineDelimiterCount"); //$NON-NLS-1$

    /** Holds the content id. */
    protected UUID contentId;

    /** Holds the media type. */
    protected String contentType;

    /** Holds the character encoding. */
    protected String characterEncoding;

    /** Holds the length in bytes. */
    protected long contentLength;

    /** Holds the id of the content this one is stored as a delta of. */
    protected UUID deltaPredecessor;

    /** Holds the checksum of the bytes. */
    protected long checksum;

    /** Whether the checksum of the bytes is set. */
    protected boolean checksumESet;

    /** Holds the line delimiter column value. */
    protected int lineDelimiterSetting;

    /** Whether the line delimiter column value is set. */
    protected boolean lineDelimiterSettingESet;

    /** Holds the number of line delimiters. */
    protected int lineDelimiterCount;

    /** Whether the number of line delimiters is set. */
    protected boolean lineDelimiterCountESet;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ContentImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public UUID getContentId() { return contentId; }

    public void setContentId(UUID value) {
        checkMutable();
        changed(CONTENT_ID, contentId, contentId = value);
    }

    public String getContentType() { return contentType; }

    public void setContentType(String value) {
        checkMutable();
        changed(CONTENT_TYPE, contentType, contentType = value);
    }

    public String getCharacterEncoding() { return characterEncoding; }

    public void setCharacterEncoding(String value) {
        checkMutable();
        changed(CHARACTER_ENCODING, characterEncoding, characterEncoding = value);
    }

    public long getContentLength() { return contentLength; }

    public void setContentLength(long value) {
        checkMutable();
        // Primitives are boxed for changed. Long.valueOf(contentLength) is evaluated before the
        // assignment inside the third argument, so with a length of 10, setContentLength(25)
        // passes 10 and then 25.
        changed(CONTENT_LENGTH, Long.valueOf(contentLength), Long.valueOf(contentLength = value));
    }

    public UUID getDeltaPredecessor() { return deltaPredecessor; }

    public void setDeltaPredecessor(UUID value) {
        checkMutable();
        changed(DELTA_PREDECESSOR, deltaPredecessor, deltaPredecessor = value);
    }

    public long getChecksum() { return checksum; }

    public void setChecksum(long value) {
        checkMutable();
        // The flag is raised for any value, zero included. After setChecksum(0), isSetChecksum is
        // true and getRawHashCode returns a HashCode built from 0 rather than null.
        checksumESet = true;
        changed(CHECKSUM, Long.valueOf(checksum), Long.valueOf(checksum = value));
    }

    public boolean isSetChecksum() { return checksumESet; }

    public void unsetChecksum() {
        checkMutable();
        checksumESet = false;
        // Zeroes the value and clears the flag, so getRawHashCode returns null again.
        changed(CHECKSUM, Long.valueOf(checksum), Long.valueOf(checksum = 0L));
    }

    public int getLineDelimiterSetting() { return lineDelimiterSetting; }

    public void setLineDelimiterSetting(int value) {
        checkMutable();
        lineDelimiterSettingESet = true;
        // The flag marks the setting as present even when the column value is 0, so
        // getLineDelimiter then maps 0 instead of returning LINE_DELIMITER_NONE.
        changed(LINE_DELIMITER_SETTING, Integer.valueOf(lineDelimiterSetting), Integer.valueOf(lineDelimiterSetting = value));
    }

    public boolean isSetLineDelimiterSetting() { return lineDelimiterSettingESet; }

    public void unsetLineDelimiterSetting() {
        checkMutable();
        lineDelimiterSettingESet = false;
        changed(LINE_DELIMITER_SETTING, Integer.valueOf(lineDelimiterSetting), Integer.valueOf(lineDelimiterSetting = 0));
    }

    public int getLineDelimiterCount() { return lineDelimiterCount; }

    public void setLineDelimiterCount(int value) {
        checkMutable();
        lineDelimiterCountESet = true;
        // Like the checksum, the count is flagged as set even when it is 0, so eIsSet reports an
        // explicit zero as set.
        changed(LINE_DELIMITER_COUNT, Integer.valueOf(lineDelimiterCount), Integer.valueOf(lineDelimiterCount = value));
    }

    public boolean isSetLineDelimiterCount() { return lineDelimiterCountESet; }

    public void unsetLineDelimiterCount() {
        checkMutable();
        lineDelimiterCountESet = false;
        changed(LINE_DELIMITER_COUNT, Integer.valueOf(lineDelimiterCount), Integer.valueOf(lineDelimiterCount = 0));
    }

    /**
     * When the setting flag is clear, returns LINE_DELIMITER_NONE without reading the stored
     * value. Otherwise it maps the stored column value back through
     * LineDelimiter.getLineDelimiter. For example, after setLineDelimiter(null) the flag is false,
     * so this returns NONE.
     */
    public LineDelimiter getLineDelimiter() {
        return isSetLineDelimiterSetting() ? LineDelimiter.getLineDelimiter(lineDelimiterSetting)
                : LineDelimiter.LINE_DELIMITER_NONE;
    }

    /**
     * Null unsets the setting rather than storing anything, so it reads back as
     * LINE_DELIMITER_NONE. Any other delimiter is stored as its columnValue and sets the flag.
     */
    public void setLineDelimiter(LineDelimiter lineDelimiter) {
        if (lineDelimiter == null) {
            unsetLineDelimiterSetting();
        } else {
            setLineDelimiterSetting(lineDelimiter.columnValue());
        }
    }

    /**
     * An absent checksum is reported as null, not as a HashCode of zero, so callers must check for
     * null.
     */
    public HashCode getRawHashCode() {
        return isSetChecksum() ? new HashCode(checksum) : null;
    }

    public long getRawLength() {
        return getContentLength();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTENT_ID) return getContentId();
        if (feature == CONTENT_TYPE) return getContentType();
        if (feature == CHARACTER_ENCODING) return getCharacterEncoding();
        // Primitives are boxed because eGet returns Object. For the flagged features the getter's
        // value is returned whether or not the flag is set, so an unset checksum or setting reads
        // as 0.
        if (feature == CONTENT_LENGTH) return Long.valueOf(getContentLength());
        if (feature == DELTA_PREDECESSOR) return getDeltaPredecessor();
        if (feature == CHECKSUM) return Long.valueOf(getChecksum());
        if (feature == LINE_DELIMITER_SETTING) return Integer.valueOf(getLineDelimiterSetting());
        if (feature == LINE_DELIMITER_COUNT) return Integer.valueOf(getLineDelimiterCount());
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTENT_ID) { setContentId((UUID) newValue); return; }
        if (feature == CONTENT_TYPE) { setContentType((String) newValue); return; }
        if (feature == CHARACTER_ENCODING) { setCharacterEncoding((String) newValue); return; }
        // Expects exactly a Long. An Integer throws ClassCastException and null throws
        // NullPointerException on unboxing, both before the setter runs.
        if (feature == CONTENT_LENGTH) { setContentLength(((Long) newValue).longValue()); return; }
        if (feature == DELTA_PREDECESSOR) { setDeltaPredecessor((UUID) newValue); return; }
        if (feature == CHECKSUM) { setChecksum(((Long) newValue).longValue()); return; }
        if (feature == LINE_DELIMITER_SETTING) { setLineDelimiterSetting(((Integer) newValue).intValue()); return; }
        if (feature == LINE_DELIMITER_COUNT) { setLineDelimiterCount(((Integer) newValue).intValue()); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTENT_ID) return contentId != null;
        if (feature == CONTENT_TYPE) return contentType != null;
        if (feature == CHARACTER_ENCODING) return characterEncoding != null;
        // With no flag, a content whose length really is 0 reports the length as unset.
        if (feature == CONTENT_LENGTH) return contentLength != 0L;
        if (feature == DELTA_PREDECESSOR) return deltaPredecessor != null;
        // These three answer from their flags, so an explicitly set 0 reports true.
        if (feature == CHECKSUM) return checksumESet;
        if (feature == LINE_DELIMITER_SETTING) return lineDelimiterSettingESet;
        if (feature == LINE_DELIMITER_COUNT) return lineDelimiterCountESet;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTENT_ID) { setContentId(null); return; }
        if (feature == CONTENT_TYPE) { setContentType(null); return; }
        if (feature == CHARACTER_ENCODING) { setCharacterEncoding(null); return; }
        // Unsetting the length just stores 0 through the setter, which eIsSet then reads as unset.
        if (feature == CONTENT_LENGTH) { setContentLength(0L); return; }
        if (feature == DELTA_PREDECESSOR) { setDeltaPredecessor(null); return; }
        // Flagged features use their unset methods, which clear the flag and zero the value.
        if (feature == CHECKSUM) { unsetChecksum(); return; }
        if (feature == LINE_DELIMITER_SETTING) { unsetLineDelimiterSetting(); return; }
        if (feature == LINE_DELIMITER_COUNT) { unsetLineDelimiterCount(); return; }
        super.eUnset(featureID);
    }
}
