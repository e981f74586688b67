/*
 * Reports whether the installed Gmail app offers a content provider this app may read. It loads
 * the Gmail package with its declared permissions and providers, and the read permission must be
 * declared with a protection level below signature. Only then are the providers scanned for one
 * with the Gmail authority that is guarded by that same permission. A package that is not
 * installed, or either check failing, gives false.
 */
package com.mail.gmail.provider.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

public final class GmailProviderCheck {
    public static boolean canReadGmailProvider(Context context) {
        boolean readable = false;
        try {
            String gmailPackage = "com.google.android.gm";
            String gmailPermission = "com.google.android.gm.permission.READ_CONTENT_PROVIDER";
            // Requests both the declared permissions and the content providers
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(gmailPackage, PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            boolean permissionFound = false;
            if(packageInfo.permissions != null) {
                for(PermissionInfo permission : packageInfo.permissions) {
                    // Normal and dangerous levels compare below PROTECTION_SIGNATURE and pass; a
                    // signature-level permission is not accepted by this check.
                    if(gmailPermission.equals(permission.name) && permission.protectionLevel < PermissionInfo.PROTECTION_SIGNATURE) {
                        permissionFound = true;
                        break;
                    }
                }
            }

            // This scan runs only after the permission check passed; it does not stop at the first
            // match, but any matching provider leaves readable true.
            if(permissionFound && packageInfo.providers != null) {
                for(ProviderInfo provider : packageInfo.providers) {
                    if("com.google.android.gm".equals(provider.authority)
                            && TextUtils.equals("com.google.android.gm.permission.READ_CONTENT_PROVIDER", provider.readPermission)) {
                        readable = true;
                    }
                }

                // Reached only when the permission was found and providers is non-null; every
                // other path falls through to the final return, where readable is still false.
                return readable;
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            // Gmail is not installed
        }

        return readable;
    }
}
