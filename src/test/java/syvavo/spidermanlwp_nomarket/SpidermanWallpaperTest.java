/*
 * Robolectric tests for the live wallpaper. One test builds the wallpaper service named in the
 * manifest, attaches an engine to a 900 by 1600 surface, and checks drawing, touch-driven clips,
 * mesh loading, the light offset, pausing and shutdown. It polls with waitFor because a separate
 * render thread draws the frames and advances SpidermanRenderer's model. The other tests check
 * touch thirds after a resize, the settings link, and how SpidermanState chooses the next clip,
 * using a small subclass with three clips.
 */
package syvavo.spidermanlwp_nomarket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.NotPreview.class, HostShadows.Swaps.class })
public class SpidermanWallpaperTest {

	// Polls up to 500 times, 20 ms apart, which is about ten seconds. It then checks the condition
	// once more, so a timeout fails with an assertion.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	// What a wallpaper picker finds in the manifest
	static ResolveInfo wallpaperService(Application app) {
		// get(0) throws when the manifest declares no wallpaper service in this package.
		return app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
	}

	static void touch(WallpaperService.Engine e, float x) {
		// A down and an up at the same x, with y 800 and event time 0.
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 800, 0));
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 800, 0));
	}

	@Test
	public void wallpaperDrawsAndAnswersTouches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo ri = wallpaperService(app);
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, ri.serviceInfo.permission);
		// The class comes from the manifest entry, so the test runs the service a picker would
		// bind. create() alone already starts the render thread.
		ServiceController<?> sc = Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(WallpaperService.class)).create();
		WallpaperService service = (WallpaperService) sc.get();
		SpidermanRenderer r = ReflectionHelpers.getField(service, "renderer");
		Thread thread = ReflectionHelpers.getField(service, "renderThread");
		assertTrue(thread.isAlive());

		WallpaperService.Engine e = service.onCreateEngine();
		SurfaceHolder h = new SurfaceView(service).getHolder();
		e.onSurfaceCreated(h);
		// A width of 900 splits into 300 px thirds, so the touches at 100, 450 and 800 land in the
		// left, middle and right thirds.
		e.onSurfaceChanged(h, PixelFormat.RGBA_8888, 900, 1600);
		e.onVisibilityChanged(true);
		// More than five swaps shows that the render thread is drawing into the surface.
		waitFor(() -> HostShadows.Swaps.frames > 5);

		// Thirds: each request plays once the clip before it ends
		touch(e, 100);
		waitFor(() -> r.model.currentState.name.equals("sm_lookleft"));
		touch(e, 450);
		waitFor(() -> r.model.currentState.name.equals("sm_spidersense"));
		touch(e, 800);
		waitFor(() -> r.model.currentState.name.equals("sm_lookright"));
		// Waiting until lookright is no longer current shows that the clip ended and another state
		// took over.
		waitFor(() -> !r.model.currentState.name.equals("sm_lookright"));
		// Every drawn mesh read from its asset, with no error (a missing frame or file logs one)
		List<String> logs = new ArrayList<String>();
		// Any log on this tag at error level or above fails the test, with its message as the
		// reason.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine30")) {
			assertTrue(item.msg, item.type < Log.ERROR);
			logs.add(item.msg);
		}
		for (String mesh : new String[] { "sm_lookleft", "sm_spidersense_eyes", "sm_lookright" }) {
			assertTrue(mesh, logs.contains("MeshManager reading " + mesh));
		}

		// The first home-screen offset moves the light
		assertEquals(0f, r.model.lightX, 0f);
		// The first offset change, with an x offset of 1, sets lightX from 0 to 1.
		e.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(1f, r.model.lightX, 0f);

		// 200 ms lets any frame already in progress finish. After that, no swap may happen for 300
		// ms while the wallpaper is hidden.
		e.onVisibilityChanged(false);
		Thread.sleep(200);
		int frames = HostShadows.Swaps.frames;
		Thread.sleep(300);
		assertEquals(frames, HostShadows.Swaps.frames);
		sc.destroy();
		// Destroying the service ends the render thread.
		assertFalse(thread.isAlive());
	}

	@Test
	public void aSurfaceThatOnlyWidensMovesTheTouchThirds() {
		SpidermanRenderer r = new SpidermanRenderer(RuntimeEnvironment.getApplication());
		// The thirds are recomputed for a width of 1440 at the same height. On the 720 width, x =
		// 300 would fall in the middle third (240 to 480). On 1440 it falls in the left third (0
		// to 480), so the request is "lookleft".
		r.onSurfaceChanged(720, 1280);
		r.onSurfaceChanged(1440, 1280);
		r.onTouch(300, 800, MotionEvent.ACTION_DOWN);
		assertEquals("lookleft", ReflectionHelpers.getField(r.model, "requestedState"));
	}

	@Test
	public void settingsEntryOpensKeyboardWidgetPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo ri = wallpaperService(app);
		// The settings activity class is read from the wallpaper's metadata, as a picker would
		// read it.
		String settings = new WallpaperInfo(app, ri).getSettingsActivity();
		WallpaperSettings s = Robolectric.setupActivity(Class.forName(settings).asSubclass(WallpaperSettings.class));
		Preference p = s.findPreference("keyboard_widget");
		// The listener returns true and starts a VIEW intent for the keyboard widget URL.
		assertTrue(p.getOnPreferenceClickListener().onPreferenceClick(p));
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(app.getString(R.string.market_keyboard_widget_url), i.getDataString());
	}

	// Three one-length clips. "b" names "c" as its fallback, and "a" is the default.
	static class Rule extends SpidermanState {
		@Override
		protected void initStates() {
			super.initStates();
			states.put("a", new AnimationSpec("a", null, 0, 1, 1f));
			states.put("b", new AnimationSpec("b", "c", 0, 1, 1f));
			states.put("c", new AnimationSpec("c", null, 0, 1, 1f));
		}

		@Override
		protected String defaultStateName() {
			return "a";
		}
	}

	@Test
	public void clipEndPlaysRequestedElseFallbackElseDefault() {
		// update(0.5) is mid-clip, so "a" stays. update(1f) ends "a", and the request for "b"
		// plays. Later "b" ends with no request, so its fallback "c" plays. "c" ends with no
		// request and no fallback, so the default "a" returns.
		Rule m = new Rule();
		m.requestState("b");
		m.update(0.5f);
		assertEquals("a", m.currentState.name);
		m.update(1f);
		assertEquals("b", m.currentState.name);
		m.requestState("a");
		m.update(2f);
		assertEquals("a", m.currentState.name);
		m.requestState("b");
		m.update(2f);
		m.update(2f);
		assertEquals("c", m.currentState.name);
		m.update(2f);
		assertEquals("a", m.currentState.name);
	}
}
