package com.mail.gmail.provider.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GmailProviderCheckTest {
	static final String GMAIL = "com.google.android.gm", READ = GMAIL + ".permission.READ_CONTENT_PROVIDER";
	Context app = RuntimeEnvironment.getApplication();

	void installGmail(int protectionLevel, boolean withProvider) {
		PackageInfo gmail = new PackageInfo();
		gmail.packageName = GMAIL;
		PermissionInfo permission = new PermissionInfo();
		permission.name = READ;
		permission.protectionLevel = protectionLevel;
		gmail.permissions = new PermissionInfo[] {permission};
		if (withProvider) {
			ProviderInfo provider = new ProviderInfo();
			provider.packageName = GMAIL;
			provider.name = GMAIL + ".provider.MailProvider";
			provider.authority = GMAIL;
			provider.readPermission = READ;
			gmail.providers = new ProviderInfo[] {provider};
		}
		shadowOf(app.getPackageManager()).installPackage(gmail);
	}

	@Test public void gmailProviderReadable() {
		assertFalse(GmailProviderCheck.canReadGmailProvider(app));
		installGmail(PermissionInfo.PROTECTION_DANGEROUS, true);
		assertTrue(GmailProviderCheck.canReadGmailProvider(app));
		installGmail(PermissionInfo.PROTECTION_SIGNATURE, true);
		assertFalse(GmailProviderCheck.canReadGmailProvider(app));
		installGmail(PermissionInfo.PROTECTION_NORMAL, false);
		assertFalse(GmailProviderCheck.canReadGmailProvider(app));
	}

	@Test public void labelsUriHoldsAccount() {
		Uri uri = GmailLabels.labelsUri("me@example.com");
		assertEquals(GMAIL, uri.getAuthority());
		assertEquals(Arrays.asList("me@example.com", "labels"), uri.getPathSegments());
	}
}
