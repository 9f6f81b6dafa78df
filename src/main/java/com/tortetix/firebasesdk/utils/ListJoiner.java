package com.tortetix.firebasesdk.utils;

import java.util.List;

/**
 * merged the List<String> to one String with "," split.
 */
public class ListJoiner {

    /**
     * Joins all the elements of a list into one string with "," split
     *
     * @param values are the values to join
     */
    public static String join(List<String> values) {
        // A null list gives null, and an empty list gives "".
        if (values == null) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        boolean mFirst = true;
        for (String item : values) {
            if (mFirst) {
                mFirst = false;
            } else {
                value.append(",");
            }
            // Null items are written as "null". For example, ["a","b"] gives "a,b".
            value.append(item);
        }
        return value.toString();
    }
}
