/*
 * Validates a product element and derives a build identifier for it from the contributing bundle.
 * checkElement requires the id, name and version attributes and forbids nested elements and text
 * content, throwing IllegalArgumentException on the first failure. initialize computes the build
 * ID once. It reads key "0" from the bundle's about.mappings file and, when that is missing or
 * still the "@build@" placeholder, falls back to the bundle version's qualifier or to a timestamp
 * from the current time. The attribute getters read the configuration element on every call rather
 * than caching.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Bundle;

/**
 * Describes a {@code product} element contributed to the products extension point, and derives
 * the product's build identifier from the contributing bundle.
 */
public class ProductElementDescriptor extends AbstractElementDescriptor implements
        IProductElementDescriptor {

    /**
     * Set only by initialize and null until then; it can stay null when the fallback rejects a
     * qualifier that starts with a digit.
     */
    private String buildId;

    /**
     * Format arguments are the bundle symbolic name, then the element name; the content message
     * below takes the offending value as a third argument.
     */
    private static final String ELEMENT_HAS_ILLEGAL_NESTED_ELEMENTS = "The %s bundle's plugin.xml file contains a <%s> element that has at least one nested element where none are allowed."; //$NON-NLS-1$

    private static final String ELEMENT_HAS_ILLEGAL_CONTENT = "The %s bundle's plugin.xml file contains a <%s> element that has content where none is allowed: \"%s\""; //$NON-NLS-1$

    /**
     * Create an instance that represents the product element specified in configuration element
     * {@code element}.
     * 
     * @param element
     *            is a {@code product} element.
     */
    protected ProductElementDescriptor(IConfigurationElement element) {
        super(element, "product"); //$NON-NLS-1$
    }

    /**
     * Ensure that the receiver has valid configuration element information.
     */
    protected void checkElement() {
        // The checks run in this order and each throws on failure, so a missing id is reported
        // before a missing name or version, and attribute errors come before structural ones.
        super.checkElement();
        checkIdAttribute();
        checkNameAttribute();
        checkVersionAttribute();
        checkHasNoChildren();
        checkHasNoValue();
    }

    private void checkHasNoChildren() {
        boolean oneOrMoreChildren = hasChildren();
        boolean noChildren = !oneOrMoreChildren;
        // The two negations reduce to fail being hasChildren(), so any nested element at all is
        // rejected.
        boolean fail = !noChildren;
        if (fail) {
            String bundleSymbolicName = getBundleSymbolicName();
            String elementName = getElementName();
            String errorMessage = String.format(ELEMENT_HAS_ILLEGAL_NESTED_ELEMENTS, bundleSymbolicName, elementName);
            throw new IllegalArgumentException(errorMessage);
        }
        return;
    }

    private void checkHasNoValue() {
        Object value = getValue();
        boolean valueNotSet = value == null;
        boolean valueIsSet = !valueNotSet;
        // Any non-null value fails, and the value is quoted into the message so the offending
        // content can be located.
        boolean fail = valueIsSet;
        if (fail) {
            String bundleSymbolicName = getBundleSymbolicName();
            String elementName = getElementName();
            String errorMessage = String.format(ELEMENT_HAS_ILLEGAL_CONTENT, bundleSymbolicName, elementName, value);
            throw new IllegalArgumentException(errorMessage);
        }
        return;
    }

    private void checkIdAttribute() {
        String value = getIdAttribute();
        checkAttributeIsSet(value, "id"); //$NON-NLS-1$
    }

    private void checkNameAttribute() {
        String value = getNameAttribute();
        checkAttributeIsSet(value, "name"); //$NON-NLS-1$
    }

    private void checkVersionAttribute() {
        String value = getVersionAttribute();
        checkAttributeIsSet(value, "version"); //$NON-NLS-1$
    }

    private URL createAboutMappingsUrl() {
        Bundle bundle = getBundle();
        String filename = "about.mappings"; //$NON-NLS-1$
        // Bundle.getEntry returns null when the entry does not exist; that is only logged as a
        // warning here, and the null flows back through loadAboutMappings so createBuildId falls
        // back to a pseudo build ID.
        URL aboutMappingsUrl = bundle.getEntry(filename);
        if (aboutMappingsUrl == null) {
            String messagePattern = "Failed to find \"%s\" at the root of the \"%s\" bundle."; //$NON-NLS-1$
            String bundleSymbolicName = bundle.getSymbolicName();
            String message = String.format(messagePattern, filename, bundleSymbolicName);
            logWarning(message);
        }
        return aboutMappingsUrl;
    }

    private String createBuildId() {
        String nativeBuildId = null;
        Properties aboutMappings = null;
        try {
            aboutMappings = loadAboutMappings();
        } catch (IOException exception) {
            String message = exception.getMessage();
            logError(message, exception);
        }
        if (aboutMappings != null) {
            String key = "0"; //$NON-NLS-1$
            // The build ID is read from key "0"; a line "0=RC2" yields "RC2" with no fallback.
            nativeBuildId = (String) aboutMappings.get(key);
        }
        // "@build@" is treated like a missing entry, so an unreplaced placeholder never becomes
        // the build ID.
        boolean magicBuildId = nativeBuildId == null
                || nativeBuildId.equals("@build@"); //$NON-NLS-1$
        if (magicBuildId) {
            nativeBuildId = createPseudoBuildId();
        }
        return nativeBuildId;
    }

    private String createNowBuildId() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get months 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // A capacity of 14 matches the output: 'X', four year digits, two digits each for month
        // and day, '-', then two digits each for hour and minute. For example, hour 9 and minute 5
        // end the ID in "-0905".
        StringBuffer buildId = new StringBuffer(14);
        buildId.append('X');
        printNumberOn(buildId, year, 4);
        printNumberOn(buildId, month, 2);
        printNumberOn(buildId, date, 2);
        buildId.append('-');
        printNumberOn(buildId, hour, 2);
        printNumberOn(buildId, minute, 2);
        String nowBuildId = buildId.toString();
        return nowBuildId;
    }

    private String createPseudoBuildId() {
        String pseudoBuildId = null;
        String bundleVersion = getBundleVersion();
        boolean noBundleVersionPresent = bundleVersion == null;
        // A missing Bundle-Version header is handled like a ".qualifier" version, so endsWith is
        // never called on null.
        boolean qualifierBundleVersion = noBundleVersionPresent
                || bundleVersion.endsWith(".qualifier"); //$NON-NLS-1$
        // Only a version with exactly four dot-separated segments and a resolved qualifier uses
        // that qualifier: "1.0.0.RC2" gives "RC2", while "1.0.0" or "1.0.0.qualifier" gives a
        // timestamp ID.
        boolean reverseBuildId = !qualifierBundleVersion
                && getNumberOfSegments(bundleVersion) == 4;
        if (reverseBuildId) {
            pseudoBuildId = parseBundleId(bundleVersion);
        } else {
            pseudoBuildId = createNowBuildId();
        }
        return pseudoBuildId;
    }

    /**
     * Return the build identifier of the product.
     * 
     * @return the build identifier of the product.
     */
    public String getBuildId() {
        return buildId;
    }

    private String getBundleVersion() {
        Bundle bundle = getBundle();
        Dictionary headers = bundle.getHeaders();
        // Reads the raw manifest header, which can be null; createPseudoBuildId checks for that
        // before using it.
        String bundleVersion = (String) headers.get("Bundle-Version"); //$NON-NLS-1$
        return bundleVersion;
    }

    /**
     * Return the value of the {@code id} attribute.
     * 
     * @return the value of the {@code id} attribute.
     */
    public String getIdAttribute() {
        IConfigurationElement element = getElement();
        String idAttribute = element.getAttribute("id"); //$NON-NLS-1$
        return idAttribute;
    }

    /**
     * Return the value of the {@code name} attribute.
     * 
     * @return the value of the {@code name} attribute.
     */
    public String getNameAttribute() {
        IConfigurationElement element = getElement();
        String nameAttribute = element.getAttribute("name"); //$NON-NLS-1$
        return nameAttribute;
    }

    private int getNumberOfSegments(String bundleVersion) {
        String delimiters = "."; //$NON-NLS-1$
        // StringTokenizer skips empty tokens, so "1..0.RC2" counts three segments, not four.
        StringTokenizer tokenizer = new StringTokenizer(bundleVersion, delimiters);
        int segments = tokenizer.countTokens();
        return segments;
    }

    /**
     * Return the value of the {@code version} attribute.
     * 
     * @return the value of the {@code version} attribute.
     */
    public String getVersionAttribute() {
        IConfigurationElement element = getElement();
        String versionAttribute = element.getAttribute("version"); //$NON-NLS-1$
        return versionAttribute;
    }

    /**
     * Execute lazy initialization in order to complete establishment of the object state invariant.
     */
    protected void initialize() {
        // Runs once, so every getBuildId call returns the same value, even when that value came
        // from the current time.
        this.buildId = createBuildId();
    }

    private Properties loadAboutMappings() throws IOException {
        URL aboutMappingsUrl = createAboutMappingsUrl();
        if (aboutMappingsUrl == null) {
            return null;
        }
        Properties aboutMappings = new Properties();
        // An IOException from opening or loading propagates to createBuildId; the finally block
        // closes the stream even when load fails.
        InputStream input = aboutMappingsUrl.openStream();
        try {
            aboutMappings.load(input);
        } finally {
            input.close();
        }
        return aboutMappings;
    }

    private String parseBundleId(String bundleVersion) {
        int lastPeriod = bundleVersion.lastIndexOf('.');
        String symbolicBuildId = null;
        // The second test rejects a trailing period, as in "1.0.0.RC2.", which would otherwise
        // leave an empty qualifier and make charAt(0) fail.
        if (lastPeriod != -1 && lastPeriod < bundleVersion.length() - 1) {
            symbolicBuildId = bundleVersion.substring(lastPeriod + 1);
            // only a qualifier that starts with a letter is accepted as a build ID
            char one = symbolicBuildId.charAt(0);
            boolean alphaSymbolicBuildId = Character.isLetter(one);
            boolean noSymbolicBuildId = !alphaSymbolicBuildId;
            if (noSymbolicBuildId) {
                symbolicBuildId = null;
            }
        }
        return symbolicBuildId;
    }

    private void printNumberOn(StringBuffer aStringBuffer, int aNumber, int places) {
        String numberString = Integer.toString(aNumber);
        int length = numberString.length();
        int padding = places - length;
        char pad = '0';
        // Pads with zeros up to places digits, so 7 with two places becomes "07"; a longer number
        // is appended whole, because a negative padding skips the loop.
        for (int index = 0; index < padding; index++) {
            aStringBuffer.append(pad);
        }
        aStringBuffer.append(numberString);
        return;
    }
}
