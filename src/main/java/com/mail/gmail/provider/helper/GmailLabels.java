/*
 * Builds the Gmail provider content URI that lists the labels for one account address.
 */
package com.mail.gmail.provider.helper;

import android.net.Uri;

public final class GmailLabels {
    public static Uri labelsUri(String address) {
        return Uri.parse("content://com.google.android.gm/" + address + "/labels");
    }
}
