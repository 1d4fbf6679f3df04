package com.ibm.team.repository.service.internal.schemagen.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Utility class which allows creating an ORM model "name" (or identifier) for an arbitrary input string.
 *
 * All methods are reentrant (do not depend on mutable state).
 *
 */
public class ServerCodeGenUtilities {
    /**
     * Singleton instance
     */
    public static final ServerCodeGenUtilities INSTANCE = new ServerCodeGenUtilities();

    /**
     * Both cases are listed so isVowel needs no case conversion. Uppercase 'Y' is checked
     * separately in asLimitedLengthName because it is not in this table.
     */
    private static final char[] VOWELS = new char[] { 'A', 'a', 'E', 'e', 'I', 'i', 'O', 'o', 'U', 'u' };

    /**
     * The constructor is private, so INSTANCE is the only instance and all callers share it.
     */
    private ServerCodeGenUtilities() {
        /* singleton */ }

    /**
     * Converts a java identifier to a valid java identifier.  Simply returns the same identifier for now.
     * 
     * @param identifier - the java identifier to convert.
     * @return the identifier as valid java identifier
     */
    public String asValidJavaIdentifier(String identifier) {
        return identifier;
    }

    /**
     * Converts a java identifier to a valid java type name, in this case a simple java identifier whose first letter
     * is Upper case.
     * 
     * @param identifier - the java identifier to convert.
     * @return the identifier as valid java type name.
     */
    public String asValidJavaTypeName(String identifier) {
        return firstAsUppercase(asValidJavaIdentifier(identifier));
    }

    /**
     * Converts a java package name to a valid java package name.  Simply returns the same identifier for now.
     * 
     * @param packageName - the java package name to convert.
     * @return the identifier as valid java package name.
     */
    public String asValidJavaPackageName(String packageName) {
        return packageName;
    }

    /**
     * Determines if the name is valid 
     * @param name - name to validate
     * @param limit - maximum allowable length
     * @param reservedWords - words that are reserved and unavailable for use
     * @param alreadyUsed - names that are already being used
     * @return true if valid.
     */
    public boolean isValid(String name, int limit, Set<String> reservedWords, Set<String> alreadyUsed) {
        // A null name is never valid, so callers can pass a conversion result straight in without
        // checking it first.
        if (name == null) {
            return false;
        }
        // Length is counted in chars, and a name exactly limit long is accepted.
        if (name.length() > limit) {
            return false;
        }
        // Membership uses exact, case-sensitive String equality. Converted names are uppercase, so
        // the sets must hold uppercase entries for a match.
        if (reservedWords.contains(name)) {
            return false;
        }
        if (alreadyUsed.contains(name)) {
            return false;
        }
        return true;
    }

    /**
     * Convenience method which returns aString with the first character uppered (if possible) or same
     * string if it is not possible to uppercase.  Null and zero length strings will be returned as-is.
     * 
     * @param aString - the string to uppercase, may be null
     * @return if not null or length 0, the input string, but with first character uppercase.
     */
    public String firstAsUppercase(String aString) {
        // The char array copy is made only when the first char actually changes. Otherwise the
        // same instance is returned, for example for "Foo" or "1abc".
        if ((aString != null) && (aString.length() > 0) && !Character.isUpperCase(aString.charAt(0))) {
            char[] chars = aString.toCharArray();
            // Only the first char changes, so "fooBar" becomes "FooBar".
            chars[0] = Character.toUpperCase(chars[0]);
            return String.valueOf(chars);
        }
        return aString;
    }

    /**
     * Convenience method which returns aString with the first character lowercased (if possible) or same
     * string if it is not possible to lowercase.  Null and zero length strings will be returned as-is.
     * 
     * @param aString - the string to lowercase, may be null
     * @return if not null or length 0, the input string, but with first character lowercased.
     */
    public String firstAsLowercase(String aString) {
        // This mirrors firstAsUppercase: "FooBar" becomes "fooBar", while "foo" and "" come back
        // as the same instance.
        if ((aString != null) && (aString.length() > 0) && !Character.isLowerCase(aString.charAt(0))) {
            char[] chars = aString.toCharArray();
            chars[0] = Character.toLowerCase(chars[0]);
            return String.valueOf(chars);
        }
        return aString;
    }

    /**
     * Convenience method which converts an arbitrary string to a valid DB Schema name.  The name will be upper case,
     * with word breaks marked by underscore ("_") characters, and limited to <code>limit</code> characters.
     * 
     * @param aString - the string to convert to a schema name
     * @param limit - the maximum size of the database schema
     * @param reservedWords - reserved words for the scheme or concept
     * @param usedNames - words used for the scheme or concept
     * @return the converted schema name, no more than <code>limit</code> characters.
     */
    public String asValidSchemaName(String aString, int limit, Set<String> reservedWords, Set<String> usedNames) {
        // The word split runs here and again inside asLimitedLengthName. Repeating it leaves an
        // already split name unchanged, for example "THIS_STRING" stays "THIS_STRING".
        return asLimitedLengthName(toUpperCaseWordSplit(aString), limit, reservedWords, usedNames);
    }

    /**
     * Convenience method which converts an arbitrary string to a valid DB table name of no more than <code>limit</code> characters. 
     * The name will be upper case, with dots replaced by and word breaks marked with underscore ("_") characters.
     * 
     * @param aString - the string to convert to a table name
     * @param limit - the maximum size of the database table
     * @param reservedWords - reserved words for the scheme or concept
     * @param usedNames - words used for the scheme or concept
     * @return the converted table name, no more than <code>limit</code> characters.
     */
    public String asValidTableName(String aString, int limit, Set<String> reservedWords, Set<String> usedNames) {
        // replace inbound . characters with _, so that we make sense of the components.
        String inbound = aString.replace('.', '_');
        // Dots are underscores by now, so "foo.bar" splits into words and becomes "FOO_BAR".
        String tableName = toUpperCaseWordSplit(inbound);
        // Only an exact reserved match gets the suffix, so a reserved "USER" becomes "USER_TBL".
        // Any other clash is left to asLimitedLengthName.
        if (reservedWords.contains(tableName)) {
            tableName = toUpperCaseWordSplit(inbound, "TBL");
        }
        return asLimitedLengthName(tableName, limit, reservedWords, usedNames);
    }

    /**
     * Convenience method which converts an arbitrary string to a valid DB table name of no more than <code>limit</code> characters. 
     * The name will be converted to upper case, with dots replaced by and word breaks marked with underscore ("_") characters.
     * 
     * The returned version adds the <code>extraString</code> to the input before passing to {@link #asValidTableName(String,int,Set,Set) asValidTableName}
     * 
     * @param aString - the base string to convert to a table name
     * @param extraString - an additional string to add to the base string.
     * @param limit - the maximum size of the database table
     * @param reservedWords - reserved words for the scheme or concept
     * @param usedNames - words used for the scheme or concept
     * @return the converted table name, no more than <code>limit</code> characters.
     */
    public String asValidTableName(String aString, String extraString, int limit, Set<String> reservedWords, Set<String> usedNames) {
        // The underscore is added before conversion, so "Item" and "Links" give "ITEM_LINKS".
        return asValidTableName(aString + '_' + extraString, limit, reservedWords, usedNames);
    }

    /**
     * Convenience method which converts an arbitrary string to a valid DB index name of no more than <code>limit</code> characters.
     * The name will be upper case, with word breaks marked by underscore ("_") characters.
     * 
     * @param aString - the base string to convert to a index name
     * @param limit - the maximum size of the database table
     * @param reservedWords - reserved words for the scheme or concept
     * @param usedNames - words used for the scheme or concept
     * @return the converted index name, no more than <code>limit</code> characters.
     */
    public String asValidIndexName(String aString, int limit, Set<String> reservedWords, Set<String> usedNames) {
        // Unlike table and column names, dots are not replaced and no reserved-word suffix is
        // tried. The word split still happens inside asLimitedLengthName.
        return asLimitedLengthName(aString, limit, reservedWords, usedNames);
    }

    /**
     * Convenience method which will find a name in neither the reservedWords nor usedNames sets using the inputName as a base
     * and appending a unique numeric suffix from 0..(n-1).  The base name is truncated where needed so that the resulting
     * name length is limit chars or less.
     * 
     * @param name - the base name
     * @param limit - the maximum size of the name
     * @param maxSuffix - the maximum unique suffix to return e.g., 1000)
     * @param reservedWords - reserved words
     * @param usedNames - names which are used
     * @return the resulting name or null (if no unique name is found in the specified bounds).
     */
    public String findUniqueNumberSuffix(final String name, final int limit, final int maxSuffix, Set<String> reservedWords, Set<String> usedNames) {
        // inbound is only ever shortened. Suffixes grow in length as i grows, so a cut made for
        // one suffix still fits every smaller one already tried.
        String inbound = name;
        // maxSuffix is exclusive, and a value of 0 or less returns null without trying anything.
        for (int i = 0; i < maxSuffix; i++) {
            String suffix = Integer.toString(i);
            int total = suffix.length() + inbound.length();
            if (total > limit) {
                // With limit 8, "ABCDEFGH" and suffix "0", the base becomes "ABCDEFG" and the
                // candidate is "ABCDEFG0".
                inbound = inbound.substring(0, limit - suffix.length());
            }
            String candidate = inbound.concat(suffix);
            // The first candidate in neither set wins, so the lowest free number is returned.
            if (!(reservedWords.contains(candidate) || usedNames.contains(candidate))) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * This method tries very hard to find a name based on the baseName which is no more than maxLength chars
     * and is a member of neither the declaredNames nor the usedNames Sets.  In order it tries:
     * 
     * <ol>
     * <li>the name converted to upper case with word breaks marked by underscores</li>
     * <li>the base name with a numeric suffix</li>
     * <li>the converted name with vowels (and 'Y') removed one at a time from the end</li>
     * <li>the name with underscore characters removed one at a time from the end</li>
     * <li>the name with excess chars truncated to maxLength chars</li>
     * <li>the truncated name with a unique numeric suffix</li>
     * </ol>
     * 
     * @param baseName - the base name to be converted, will not be modified.
     * @param maxLength - the maximum size of the result name.
     * @param declaredNames - names which are declared
     * @param usedNames - names which are used
     * @return the resulting name (which meets the above criteria).
     */
    public String asLimitedLengthName(String baseName, int maxLength, Set<String> declaredNames, Set<String> usedNames) {

        // if this is already morphed to satisfy specification, then use
        String result = toUpperCaseWordSplit(baseName);
        // The plain converted name is used whenever it fits and is free, so the later fallbacks
        // only run on a clash or overflow.
        if (isValid(result, maxLength, declaredNames, usedNames)) {
            return result;
        }

        // try adding a number to the base name, find first result or return null.
        int length = result.length();
        // how many spare chars do we have available for a number suffix?
        int spareCharacters = maxLength - length;
        // A number suffix is only tried when the converted name leaves room. With zero or negative
        // room this step is skipped.
        if (spareCharacters > 0) {
            int maxPower = 9;
            // The count is capped at 9 digits.
            spareCharacters = spareCharacters > maxPower ? maxPower : spareCharacters;
            int maxInt = (10 ^ spareCharacters) - 1;
            String unique = findUniqueNumberSuffix(baseName, maxLength, maxInt, declaredNames, usedNames);
            // null means no free suffix was found within the bound, so shortening is tried next.
            if (unique != null) {
                return unique;
            }
        }

        // try stripping vowels and 'Y', starting from the end
        StringBuffer sb = new StringBuffer(result);
        // Scanning from the end means a deletion never shifts the chars still to be visited. Each
        // deletion is tested at once, so as few vowels as possible are removed.
        for (int ndx = (sb.length() - 1); ndx >= 0; ndx--) {
            char c = sb.charAt(ndx);
            // The name is uppercase here, so 'Y' is only matched in uppercase.
            if (isVowel(c) || (c == 'Y')) {
                sb.deleteCharAt(ndx);
                if (isValid(sb.toString(), maxLength, declaredNames, usedNames)) {
                    return sb.toString();
                }
            }
        }

        // Try removing the '_' characters.
        for (int ndx = sb.length() - 1; ndx >= 0; ndx--) {
            // sb still lacks the vowels removed by the previous loop, so both reductions add up.
            char c = sb.charAt(ndx);
            if (c == '_') {
                sb.deleteCharAt(ndx);
                if (isValid(sb.toString(), maxLength, declaredNames, usedNames)) {
                    return sb.toString();
                }
            }
        }

        // If it's still too long, trim it to the maxlength allowed.
        if (sb.length() > maxLength) {
            // A cut at maxLength can leave a trailing '_' or split a word.
            sb.setLength(maxLength);
        }
        result = sb.toString();
        // If the truncated name is taken, the last resort is a numeric suffix with an effectively
        // unbounded limit. It still returns null if every candidate is taken.
        if (isValid(result, maxLength, declaredNames, usedNames)) {
            return result;
        }

        // The final chance is just really return a suffix with an unique number.
        return findUniqueNumberSuffix(result, maxLength, Integer.MAX_VALUE, declaredNames, usedNames);
    }

    /**
     * Convenience method which converts an arbitrary string to a valid DB Column name of no more than <code>limit</code> characters.
     * The name will be upper case, with dots replaced by and word breaks marked with underscore ("_") characters.
     * 
     * @param aString - the base string to convert to a column name
     * @param limit - the maximum size of the database column
     * @param reservedWords - reserved words for the scheme or concept
     * @param usedNames - words used for the scheme or concept
     * @return the converted column name, no more than <code>limit</code> characters.
     */
    public String asValidColumnName(String aString, int limit, Set<String> reservedWords, Set<String> usedNames) {
        // replace any inbound defs with _, so that we make sense of the components.
        String inbound = aString.replace('.', '_');
        // Dots become word breaks, so "item.owner" becomes "ITEM_OWNER".
        String columnName = toUpperCaseWordSplit(inbound);
        // Only an exact reserved match gets "_COL" appended, so a reserved "ORDER" becomes
        // "ORDER_COL".
        if (reservedWords.contains(columnName)) {
            columnName = toUpperCaseWordSplit(inbound, "COL");
        }
        return asLimitedLengthName(columnName, limit, reservedWords, usedNames);
    }

    /**
     * Convenience method which converts an arbitrary string to a valid DB Column name of no more than <code>limit</code> characters.
     * The name will be upper case, with dots replaced by and word breaks marked with underscore ("_") characters.
     * 
     * The returned version adds the <code>extraString</code> to the input before passing to {@link #asValidColumnName(String,int,Set,Set) asValidColumnName}
     * 
     * @param aString - the base string to convert to a column name
     * @param extraString - an additional string to add to the base string.
     * @param limit - the maximum size of the database column
     * @param reservedWords - reserved words for the scheme or concept
     * @param usedNames - words used for the scheme or concept
     * @return the converted column name, no more than <code>limit</code> characters.
     */
    public String asValidColumnName(String aString, String extraString, int limit, Set<String> reservedWords, Set<String> usedNames) {
        // The underscore goes in before conversion, so "Owner" and "Id" give "OWNER_ID".
        return asValidColumnName(aString + '_' + extraString, limit, reservedWords, usedNames);
    }

    /**
     * Determines if the ascii character is a vowel
     * 
     * @param aChar - character to test
     * @return true - if is contained in VOWELS
     */
    public boolean isVowel(char aChar) {
        // This is a linear scan over ten chars with no case folding, since both cases are in
        // VOWELS.
        for (int i = 0; i < VOWELS.length; i++) {
            if (aChar == VOWELS[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convenience method which returns an uppercase string where word breaks within string represented by underscore or capital letters.
     * 
     * For instance "this_string" and "ThisString" and "thisString" would return "THIS_STRING"
     * 
     * @param identifier - the string to convert
     * @return the uppercase string which looks good, or an empty string for null or empty input.
     */
    public String toUpperCaseWordSplit(String identifier) {
        // Null and empty input both map to "", which keeps format from ever seeing an empty
        // string.
        if (identifier == null || identifier.length() == 0) {
            return "";
        }
        // A fixed locale keeps case mapping independent of the server default. Under a Turkish
        // locale, 'i' would otherwise not become 'I'.
        return format(identifier, '_').toUpperCase(Locale.ENGLISH);
    }

    /**
     * Convenience method which calls {@link #toUpperCaseWordSplit(String)} with string 
     * concatenating {@link #underscore(String, String) underscored} with the <code>source</code>
     * and <code> stringToAppend</code>.
     */
    public String toUpperCaseWordSplit(String source, String stringToAppend) {
        // For example "User" and "TBL" become "User_TBL" first, then "USER_TBL".
        return toUpperCaseWordSplit(underscore(source, stringToAppend));
    }

    /**
     * Convenience method which calls {@link #toUpperCaseWordSplit(String)} with all
     * <code>sources</code> concatenated {@link #underscore(String[]) underscored}.
     */
    public String toUpperCaseWordSplit(String[] sources) {
        // Each element becomes a word, so {"a","bC"} is joined to "a_bC" before conversion.
        return toUpperCaseWordSplit(underscore(sources));
    }

    /**
     * Convenience method which concatenate <code>baseString</code>
     * and <code>postString</code> and separate them with an underscore character (_)
     */
    public String underscore(String baseString, String postString) {
        return concat(baseString, postString, '_');
    }

    /**
     * Convenience method which concatenate all strings and separate them with an underscore character (_)
     */
    public String underscore(String[] strings) {
        return concat(strings, '_');
    }

    private String concat(String baseString, String postString, char delimmitter) {
        // The buffer is sized exactly for both strings plus the delimiter. A null argument throws
        // NullPointerException.
        final StringBuffer sb = new StringBuffer(baseString.length() + postString.length() + 1);
        sb.append(baseString);
        sb.append(delimmitter);
        sb.append(postString);
        return sb.toString();
    }

    private String concat(String[] strings, char delimmitter) {
        final StringBuffer sb = new StringBuffer();
        // A delimiter goes only between elements, never at the end. An empty array gives "".
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i < strings.length - 1) {
                sb.append(delimmitter);
            }
        }
        return sb.toString();
    }

    /*
     * Format the given name by splitting it into words (split on '_' and on case changes, see parseName) and
     * joining the words with the given separator. Words of a single character are joined without a separator.
     * @param name - the name to be formatted
     * @param separator - the character separator to use to separate words in the name
     * @return the formatted name, or the name itself if the result would be empty
     */
    private String format(String name, final char separator) {
        List<String> parsedName = new ArrayList<String>();
        if (name.length() != 0) {
            // The words are split on '_' and on case changes. The separator passed to format is
            // used only when joining.
            parsedName.addAll(parseName(name, '_'));
        }
        StringBuffer result = new StringBuffer();
        String nameComponent;
        Iterator<String> nameIter = parsedName.iterator();
        while (nameIter.hasNext()) {
            nameComponent = nameIter.next();
            result.append(nameComponent);
            if (nameIter.hasNext()) {
                // Don't append a '_' if the name component is length == 1
                // This avoids some undersired results like: I_D instead of ID
                if (nameComponent.length() > 1) {
                    result.append(separator);
                }
            }
        }
        // If every piece is empty, the input is returned unchanged. For example "_" parses to two
        // empty pieces and comes back as "_".
        return result.length() != 0 ? result.toString() : name;
    }

    /*
     * Parse a given name into pieces and return the pieces in a list in the same order as the name.
     * A new piece starts at each separator, at an uppercase letter following a lowercase one, and at the last
     * character of a run of uppercase letters that is followed by a lowercase one. Digits following a lowercase
     * letter are treated like lowercase letters.
     * @param sourceName - the (class) name to be parsed
     * @param sourceSeparator - the separator character in literal form
     * @return the parsed name pieces in an ordered list
     */
    private List<String> parseName(final String sourceName, final char sourceSeparator) {
        List<String> result = new ArrayList<String>();
        StringBuffer currentWord = new StringBuffer();
        int length = sourceName.length();
        boolean lastIsLower = false;
        for (int index = 0; index < length; index++) {
            char curChar = sourceName.charAt(index);
            // A char continues a lowercase run when it is not uppercase and not the separator. A
            // digit counts only right after a lowercase char, so "a1" stays one word while "A1"
            // does not.
            if (!Character.isUpperCase(curChar) && (lastIsLower || !Character.isDigit(curChar)) && curChar != sourceSeparator) {
                if (!lastIsLower) {
                    int currentWordLength = currentWord.length();
                    // This handles an uppercase run followed by lowercase. At 'i' in "XMLFile" the
                    // word "XMLF" is split into "XML" and "F", giving "XML_FILE".
                    if (currentWordLength > 1) {
                        currentWordLength--;
                        char lastChar = currentWord.charAt(currentWordLength);
                        currentWord.setLength(currentWordLength);
                        result.add(currentWord.toString());
                        currentWord = new StringBuffer();
                        // Append back the last character, which is the uppercased first character from the currently parsed word
                        currentWord.append(lastChar);
                    }
                }
                lastIsLower = true;
            } else {
                // A lower-to-upper change ends the word, so "thisString" emits "this" at 'S'. A
                // separator always ends the word, even an empty one, as in "a__b".
                if (lastIsLower || curChar == sourceSeparator) {
                    result.add(currentWord.toString());
                    currentWord = new StringBuffer();
                }
                lastIsLower = false;
            }
            if (curChar != sourceSeparator) {
                currentWord.append(curChar);
            }
        }
        // The last word is always added, even when empty, as after a trailing '_'.
        result.add(currentWord.toString());
        return result;
    }
}
