/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hexadecimal characters,
 * or null when MD5 is unavailable.
 */
package com.syvavo.widget.util;

import android.util.Log;

import com.syvavo.widget.spiderman.WidgetPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private final static String tag = WidgetPrefs.prefixTag("KeyTools");

    public Md5Utils() {
        super();
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes with no argument uses the platform default charset, so non-ASCII text is
            // hashed in that encoding; a null text throws.
            digest.update(text.getBytes());
            byte[] hash = digest.digest();
            int length = hash.length;
            StringBuilder builder = new StringBuilder(length << 1);
            int i = 0;
            while(i < length) {
                // Each byte yields two hex digits, high nibble first, so 0xA7 gives "a7". Masking
                // with 240 keeps only the high nibble and drops the sign bits of a negative byte.
                builder.append(Character.forDigit((hash[i] & 240) >> 4, 16));
                builder.append(Character.forDigit(hash[i] & 15, 16));
                ++i;
            }

            return builder.toString();
        }
        catch(NoSuchAlgorithmException e) {
            Log.e(tag, "md5 unavailable:", e);
            // Callers get null here and must handle it.
            return null;
        }
    }
}
