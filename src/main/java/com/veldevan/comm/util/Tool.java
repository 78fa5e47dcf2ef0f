/*
 * Tells whether text is null, empty or only whitespace. trim strips every character up to the
 * space character, so "\t\n" also counts as empty.
 */
package com.veldevan.comm.util;

/**
 * Small checks.
 */
public class Tool {

    /** Whether the text is null, empty or only spaces. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
