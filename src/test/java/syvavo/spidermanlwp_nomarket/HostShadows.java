/*
 * Robolectric shadows that SpidermanWallpaperTest applies through @Config. NotPreview makes a
 * test-created engine act as the home screen's wallpaper, and Swaps counts every eglSwapBuffers
 * call so that a test can tell frames are being drawn.
 */
package syvavo.spidermanlwp_nomarket;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/** The host's part for a wallpaper engine a test creates. */
public class HostShadows {

	/** Only the system sets what isPreview reads: an engine shown here is the home screen's. */
	@Implements(WallpaperService.Engine.class)
	public static class NotPreview {
		@Implementation
		protected boolean isPreview() {
			return false;
		}
	}

	/** Robolectric's EGL14, counting the frames swapped onto a surface. */
	@Implements(EGL14.class)
	public static class Swaps extends ShadowEGL14 {
		/**
		 * This is volatile because the render thread increments it and the test thread polls it.
		 * It is never reset, so tests compare values against each other rather than against zero.
		 */
		public static volatile int frames;

		@Implementation
		protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			frames++;
			return true;
		}
	}
}
