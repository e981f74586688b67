/*
 * Rows live in a list, and a row's index is its _id. query ignores the projection and selection
 * and matches only the first argument against each row's _data, unlike MediaStore's SQL query.
 * delete and update change nothing.
 */
package com.syvavo.widget.spiderman;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the device's MediaStore provider as an app targeting SDK 23 sees it: it takes the
 * "_data" column, which Robolectric's own media provider refuses. Rows are kept in memory.
 */
public class MediaStoreStandIn extends ContentProvider {
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	/** Registers a new stand-in for authority "media" and returns it. */
	public static MediaStoreStandIn install() {
		MediaStoreStandIn media = new MediaStoreStandIn();
		ShadowContentResolver.registerProviderInternal("media", media);
		return media;
	}

	public boolean onCreate() { return true; }
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
		MatrixCursor c = new MatrixCursor(new String[] {"_id"});
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).getAsString("_data").equals(a[0])) c.addRow(new Object[] {i});
		return c;
	}
	public Uri insert(Uri u, ContentValues v) { rows.add(v); return ContentUris.withAppendedId(u, rows.size() - 1); }
	public int delete(Uri u, String s, String[] a) { return 0; }
	public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	public String getType(Uri u) { return null; }
}
