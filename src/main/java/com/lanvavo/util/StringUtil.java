package com.lanvavo.util;

import java.util.ArrayList;
import java.util.Locale;

public class StringUtil {

    /**
     * Remove all occurrences of a character from a string.
     *
     * @param str     String to search for occurrences of "ch"
     * @param removeChar Character to remove
     * @return String with all occurrences of "ch" removed
     */
    public static String removeChar(String str, char removeChar) {
        // Null and empty input are returned unchanged.
        if (str == null || str.length() == 0) {
            return str;
        }
        int chPos = str.indexOf(removeChar);
        // When the character is absent the same instance is returned, with no copy made.
        if (chPos == -1) {
            return str;
        }
        char[] strChars = str.toCharArray();
        // Copying starts at the first match because everything before it is already in place.
        // writePos never passes readPos, so compacting within the same array never overwrites an
        // unread char.
        int writePos = chPos;
        for (int readPos = chPos; readPos < strChars.length; readPos++) {
            if (strChars[readPos] != removeChar) {
                strChars[writePos++] = strChars[readPos];
            }
        }
        // Removing '=' from "ab=c=" leaves writePos at 3, giving "abc".
        return new String(strChars, 0, writePos);
    }

    /**
     * Remove all occurrences of the specified characters from the string.
     *
     * @param str        String to search for occurrences of "ch"
     * @param removeChars Characters to remove
     * @return String with all occurrences of "ch" removed
     */
    public static String removeChars(String str, char... removeChars) {
        if (str == null || str.length() == 0) {
            return str;
        }
        char[] strChars = str.toCharArray();
        int writePos = 0;
        // With no removeChars every char is kept, but a new String is still built.
        for (int readPos = 0; readPos < strChars.length; readPos++) {
            char currentChar = strChars[readPos];
            boolean keepChar = true;
            for (char c : removeChars) {
                if (currentChar == c) {
                    keepChar = false;
                    break;
                }
            }
            if (keepChar) {
                strChars[writePos++] = currentChar;
            }
        }
        return new String(strChars, 0, writePos);
    }

    /**
     * Check if a String starts with a character.
     *
     * @param str String to search for occurrences of "ch".
     * @param ch  Character to search for.
     * @return true if str is not null, and the first character is "ch".
     */
    public static boolean startsWithChar(String str, char ch) {
        if (isEmpty(str)) {
            return false;
        }
        return str.charAt(0) == ch;
    }

    /**
     * Check if a String ends with a character.
     *
     * @param str String to search for occurrences of "ch".
     * @param ch  Character to search for.
     * @return true if str is not null, and the last character is "ch".
     */
    public static boolean endsWithChar(String str, char ch) {
        if (isEmpty(str)) {
            return false;
        }
        return str.charAt(str.length() - 1) == ch;
    }

    /**
     * Splits a String on a given character. This method is equivalent to String.split(ch)
     * without the problems that occur due to regular expressions.
     *
     * @param str String to split
     * @param ch  Character to split on
     * @return Strings split by the given character
     */
    public static String[] split(String str, char ch) {
        // str must not be null. Leading and middle empty parts are kept and trailing ones are
        // dropped. "a,,b,," on ',' gives ["a", "", "b"], and "," gives an empty array.
        ArrayList<String> list = new ArrayList<>();
        int offset = 0;
        int pos;
        while ((pos = str.indexOf(ch, offset)) != -1) {
            list.add(str.substring(offset, pos));
            offset = pos + 1;
        }
        // No separator was found, so the result is the input itself, even when it is empty.
        if (offset == 0) {
            return new String[]{str};
        }
        list.add(str.substring(offset, str.length()));
        int size = list.size();
        while ((size > 0) && (list.get(size - 1)).length() == 0) {
            size--;
        }
        String[] out = new String[size];
        out = list.subList(0, size).toArray(out);
        return out;
    }

    /**
     * Splits a String on a given character into at most "limit" parts; the last part
     * holds the rest of the string.
     *
     * @param str   String to split
     * @param ch    Character to split on
     * @param limit Maximum number of parts
     * @return Strings split by the given character
     */
    public static String[] splitWithLimit(String str, char ch, int limit) {
        // limit must be at least 1. With 0 the write to result[0] throws, and a negative value
        // throws when the array is created. Unlike split, trailing empty parts are kept: "a:b:c"
        // with limit 2 gives ["a", "b:c"], and "a:" with limit 3 gives ["a", ""].
        String[] result = new String[limit];

        int count = 0;
        int pos = 0;

        for (; count < limit - 1; count++) {
            int end = str.indexOf(ch, pos);
            if (end == -1) {
                break;
            }
            result[count] = str.substring(pos, end);
            pos = end + 1;
        }
        result[count++] = str.substring(pos, str.length());

        // Fewer parts than limit were found, so the array is trimmed to the filled length: "a"
        // with limit 3 gives ["a"].
        if (count < limit) {
            String[] back = new String[count];
            System.arraycopy(result, 0, back, 0, back.length);
            result = back;
        }
        return result;
    }

    /**
     * Check if a string is null, empty or not.
     *
     * @param str String to check if it's empty or not.
     * @return true if null or zero-length str, false otherwise.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Check if two strings are the same. Both strings must not be null.
     *
     * @param str1 String to test
     * @param str2 String to test
     * @return true if same, false if not.
     */
    public static boolean isSameString(String str1, String str2) {
        // Equal strings always have equal hash codes, so this check never changes the result. It
        // only lets most unequal pairs fail early. Null arguments throw.
        return str1.hashCode() == str2.hashCode() && str1.equals(str2);
    }

    /**
     * Check to see if a String starts with a specified String. Ignores case; returns false for nulls.
     *
     * @param str         String to check in.
     * @param startString String to check for.
     * @return true if string starts with start, ignoring case.
     */
    public static boolean startsWithIgnoreCase(String str, String startString) {
        if (str == null || startString == null) {
            return false;
        }
        // An empty startString matches any non-null string. A startString longer than str gives
        // false.
        return str.regionMatches(true, 0, startString, 0, startString.length());
    }

    /**
     * Keeps every char that is not lower case, including digits and punctuation: "HelloWorld"
     * gives "HW" and "a1" gives "1".
     */
    public static String stripLowercase(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        char[] strChars = str.toCharArray();
        int writePos = 0;
        for (int readPos = 0; readPos < strChars.length; readPos++) {
            char currentChar = strChars[readPos];
            boolean keepChar = !Character.isLowerCase(currentChar);
            if (keepChar) {
                strChars[writePos++] = currentChar;
            }
        }
        // Empty input returned earlier, so writePos is 0 only when every char was lower case.
        // strChars[0] then still holds the original first char, so "abc" gives "A".
        if (writePos == 0) {
            strChars[0] = Character.toUpperCase(strChars[0]);
            writePos = 1;
        }
        return new String(strChars, 0, writePos);
    }

    public static String toLowerRoot(String str) {
        // Locale.ROOT keeps the result independent of the default locale, for example the Turkish
        // dotted and dotless i.
        return str.toLowerCase(Locale.ROOT);
    }

    public static boolean isEuCountryCode(String countryCode) {
        // Null or blank input is false. The comparison ignores case and uses the root locale, so
        // "de" and "DE" match alike.
        if (!Util.isBlank(countryCode)) {
            switch (countryCode.toUpperCase(Locale.ROOT)) {
                case "AT":
                case "BE":
                case "BG":
                case "CZ":
                case "CY":
                case "DE":
                case "DK":
                case "EE":
                case "GR":
                case "ES":
                case "FI":
                case "FR":
                case "GB":
                case "HR":
                case "HU":
                case "IE":
                case "IT":
                case "LT":
                case "LU":
                case "LV":
                case "MT":
                case "NL":
                case "PL":
                case "PT":
                case "RO":
                case "SE":
                case "SI":
                case "SK":
                    return true;
            }
        }
        return false;
    }

    public static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }


}
