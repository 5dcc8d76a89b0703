/*
 * Holds the `::` separator that splits vault keys into block and attribute, plus the null-or-empty
 * check used to validate those keys.
 */
package com.solralio.cegp.security;

public class StringUtil {

    public static final String PROPERTY_DEFAULT_SEPARATOR = "::";

    /**
     * Check if a String is null or empty
     * @param str the String to check
     * @return true if String has a null reference or empty String, false otherwise.
     */
    public static boolean isNullOrEmpty(String str){
        return str==null || str.isEmpty();
    }

}
