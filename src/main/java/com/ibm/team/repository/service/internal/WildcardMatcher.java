package com.ibm.team.repository.service.internal;

import java.text.CollationElementIterator;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows matching of strings against simple *, ? collation based patterns
 */
public class WildcardMatcher {

    private boolean fIgnoreCase;

    private Pattern fPattern;

    /**
     * Constructs a Wildcard with a case insensitive matcher using the '*', '?' base pattern to match to.
     * 
     * @param pattern base pattern to match to.
     */
    public WildcardMatcher(String pattern) {
        this(pattern, true, false);
    }

    /**
     * Constructs a Wildcard using the '*', '?' base pattern to match to.
     * 
     * @param pattern base pattern to match to.
     * @param ignoreCase the case should not be considered
     * @param ignoreWildcards '*' and '?' are matched literally
     */
    public WildcardMatcher(String pattern, boolean ignoreCase, boolean ignoreWildcards) {
        // Must be set before the pattern is compiled, because normalize reads it.
        fIgnoreCase = ignoreCase;
        if (ignoreWildcards) {
            // The whole pattern is normalized, so '*' and '?' have no special meaning.
            fPattern = Pattern.compile(normalize(pattern));
        } else {
            fPattern = Pattern.compile(normalizePattern(pattern));
        }
    }

    /**
     * Return true if the string matches the pattern
     * 
     * @param toMatch string to compare to the pattern
     * @return true if the string matches the pattern, false otherwise
     */
    public boolean match(String toMatch) {
        // Input and pattern pass through the same normalization, and matches requires the whole
        // input to match.
        toMatch = normalize(toMatch);
        Matcher matcher = fPattern.matcher(toMatch);
        return matcher.matches();
    }

    /**
     * Builds a regex over normalized text. For "a*b?" it yields normalize("a"), ".*",
     * normalize("b"), then ",[^,]*,". Consecutive stars each add ".*".
     */
    private String normalizePattern(String pattern) {
        int idx = 0;
        int starIdx = 0;
        StringBuffer regex = new StringBuffer();

        while (idx < pattern.length()) {

            starIdx = getNextStarIndex(pattern, idx);
            String segment = pattern.substring(idx, starIdx);

            // A segment can be empty for example in case of a sequence "**".
            if (segment != null && segment.length() != 0) {
                // Each ? is replaced with a regular expression matching
                // a single collation element
                String[] splitted = segment.split("\\?", -1); //$NON-NLS-1$
                for (int i = 0; i < splitted.length; i++) {
                    if (splitted[i] != null && splitted[i].length() > 0) {
                        regex.append(normalize(splitted[i]));
                    }
                    if (i + 1 < splitted.length) {
                        // Matches exactly one comma-wrapped collation element.
                        regex.append(",[^,]*,"); //$NON-NLS-1$
                    }
                }
            }

            // If we have a * append a wildcard.
            if (starIdx < pattern.length()) {
                regex.append(".*"); //$NON-NLS-1$
            }

            // A star at idx gave an empty segment, so step past it.
            if (starIdx == idx) {
                idx++;
                continue;
            }
            idx = starIdx + 1;
        }

        return regex.toString();
    }

    /**
     * Index of the next '*' not preceded by a backslash, or the length if there is none. Escaped
     * stars stay in the segment as text.
     */
    private int getNextStarIndex(String pattern, int currentIdx) {
        int length = pattern.length();
        int nextIdx = currentIdx;
        while (nextIdx < length) {
            nextIdx = pattern.indexOf("*", nextIdx); //$NON-NLS-1$
            if (nextIdx == -1) {
                return length;
            }

            if (nextIdx == 0 || (nextIdx > 0 && pattern.charAt(nextIdx - 1) != '\\')) {
                return nextIdx;
            }
            nextIdx++;
        }

        return length;
    }

    /**
     * Turns text into its collation elements, each written as ",order,", so the output holds only
     * digits and commas and can go into a regex unescaped. Elements with primary order 0 are
     * dropped and secondary order is never used, so differences at those levels are ignored.
     */
    private String normalize(String toNormalize) {
        // Uses the collator of the default locale.
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance();
        CollationElementIterator collationElementIterator = collator.getCollationElementIterator(toNormalize);

        int next;
        StringBuffer normalized = new StringBuffer();
        while ((next = collationElementIterator.next()) != CollationElementIterator.NULLORDER) {
            int primary = CollationElementIterator.primaryOrder(next);
            if (primary == 0) {
                continue;
            }
            int order;
            if (fIgnoreCase) {
                order = primary;
            } else {
                int tertiary = CollationElementIterator.tertiaryOrder(next);
                // Keeps case: primary 5 with tertiary 2 gives 1282.
                order = (primary << 8) | tertiary;
            }

            normalized.append(',').append(order).append(',');
        }
        return normalized.toString();
    }
}
