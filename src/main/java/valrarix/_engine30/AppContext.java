/*
 * Keeps the application Context, its Resources and its AssetManager in static fields, so any code
 * can look up and open raw resources and assets without holding a Context. init must run first;
 * before that, every other method works on null fields.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public class AppContext {
	private static Context context = null;
	private static Resources resources = null;
	private static AssetManager assets = null;
	public static int getResourceId(String name, String resType) {
		return resources.getIdentifier(name, resType, context.getPackageName());
	}
	public static Context getContext() {
		return context;
	}
	public static InputStream openRaw(int resourceId) {
		return resources.openRawResource(resourceId);
	}
	public static InputStream openAsset(String name) throws IOException {
		return assets.open(name);
	}
	public static void init(Context in) {
		context = in.getApplicationContext();
		resources = context.getResources();
		assets = context.getAssets();
	}
	public static Resources getResources() {
		return resources;
	}
	/**
	 * getIdentifier returns 0 for an unknown name, and opening id 0 throws
	 * Resources.NotFoundException.
	 */
	public static InputStream openRawByName(String name) {
		int id = AppContext.getResourceId(name, "raw");
		return openRaw(id);
	}
}
