/*
 * Two static helpers: one cuts a string to a maximum length, the other closes a stream and
 * swallows any IOException.
 */
package com.b.util;

import java.io.Closeable;
import java.io.IOException;

final class Utils {
    /**
     * Cuts the text to at most maxLength characters.
     */
    static String truncate(String text, int maxLength) {
        // A null text throws here, and a negative maxLength makes substring throw.
        if (text.length() > maxLength) {
            return text.substring(0, maxLength);
        }
        return text;
    }

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
