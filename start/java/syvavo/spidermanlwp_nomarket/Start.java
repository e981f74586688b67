package syvavo.spidermanlwp_nomarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.WallpaperInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.syvavo.widget.spiderman.DCWSettings;
import com.syvavo.widget.spiderman.DigitalClockAppWidgetProvider;
import com.syvavo.widget.spiderman.MediaStoreStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts the app and this class plays the home screen. It places a clock
 * widget, sets and touches the live wallpaper and opens both settings screens, printing what the
 * app shows. Run on request only: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.NotPreview.class, HostShadows.Swaps.class })
public class Start {
	private Application app;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		System.out.println("Application started: " + app.getClass().getName());
		MediaStoreStandIn.install();
		placeClockWidget();
		setWallpaper();
		openSettings(Robolectric.setupActivity(DCWSettings.class));
		ResolveInfo wallpaper = wallpaperService();
		openSettings(Robolectric.setupActivity(Class.forName(new WallpaperInfo(app, wallpaper).getSettingsActivity()).asSubclass(PreferenceActivity.class)));
	}

	/** Binds widget 1 and sends the broadcasts a home screen makes; the started service draws it. */
	private void placeClockWidget() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, DigitalClockAppWidgetProvider.class);
		// Binding id 1 in the shadow manager lets the widget's update for id 1 produce a view that
		// getViewFor(1) can return.
		shadowOf(awm).addBoundWidget(1, info);
		// ENABLED is sent before UPDATE, the order a home screen uses on first placement. Idling
		// the main looper after each broadcast runs its receiver before the next one is sent.
		for (String action : new String[] { AppWidgetManager.ACTION_APPWIDGET_ENABLED, AppWidgetManager.ACTION_APPWIDGET_UPDATE }) {
			app.sendBroadcast(new Intent(action).setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent started;
		// The loop drains the recorded starts until none is left, so a service started by another
		// one is also run. Each gets one start command with flags 0 and startId 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
		}
		View widget = shadowOf(awm).getViewFor(1);
		int[] ids = { R.id.dcw_hour_0, R.id.dcw_hour_1, R.id.dcw_colon, R.id.dcw_minute_0, R.id.dcw_minute_1, R.id.dcw_am_pm,
				R.id.dcw_day_name, R.id.dcw_month_name, R.id.dcw_day_0, R.id.dcw_day_1, R.id.dcw_spiderman };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// The widget shows its digits as images, so the value is read from the resource entry
			// of each drawable. For example, an entry named dcw_small_x becomes x after both
			// prefixes are stripped.
			int drawable = shadowOf(((ImageView) widget.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
			shown[i] = app.getResources().getResourceEntryName(drawable).replace("dcw_", "").replace("small_", "");
		}
		System.out.printf("Clock widget 1 placed; it shows %s%s:%s%s %s, %s %s %s%s, badge %s%n", shown[0], shown[1], shown[3],
				shown[4], shown[5].toUpperCase(), shown[6], shown[7], shown[8], shown[9], shown[10]);
	}

	private ResolveInfo wallpaperService() {
		// This takes the first wallpaper service declared in this package and throws if there is
		// none. GET_META_DATA is needed so that WallpaperInfo can read the settings activity.
		return app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
	}

	/** Sets the live wallpaper: shows it for a moment, touches each third, scrolls the home screen, hides it. */
	private void setWallpaper() throws Exception {
		ServiceController<? extends WallpaperService> controller = Robolectric.buildService(Class.forName(wallpaperService().serviceInfo.name).asSubclass(WallpaperService.class)).create();
		WallpaperService service = controller.get();
		// The private field is read by reflection so that watch can poll the model. Renaming the
		// field breaks this line.
		SpidermanRenderer renderer = ReflectionHelpers.getField(service, "renderer");
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = new SurfaceView(service).getHolder();
		// The surface is created and sized before visibility turns on, which is the order the
		// system uses.
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 900, 1600);
		engine.onVisibilityChanged(true);
		System.out.println("Live wallpaper set: " + service.getClass().getName() + " on a 900x1600 surface");
		List<String> states = new ArrayList<String>();
		// With awaited null, watch runs the full 1500 ms and only records states.
		watch(renderer, states, null, 1500);
		// On a 900-wide surface, 100, 450 and 800 fall in the left (0–300), middle (300–600) and
		// right (600–900) thirds. answers[i] is the state expected after touching third i.
		float[] thirds = { 100, 450, 800 };
		String[] answers = { "sm_lookleft", "sm_spidersense", "sm_lookright" };
		for (int i = 0; i < thirds.length; i++) {
			// A down and an up at the same point form a tap. y=800 is the vertical middle of the
			// 1600-high surface.
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, thirds[i], 800, 0));
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, thirds[i], 800, 0));
			System.out.println("  touched at x=" + (int) thirds[i] + " of 900");
			watch(renderer, states, answers[i], 10000);
		}
		// An xOffset of 1 with an xOffsetStep of 0.25 is the last of five pages (0, 0.25, 0.5,
		// 0.75, 1).
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		System.out.println("  home screen scrolled to the right page: light at x=" + renderer.model.lightX);
		// Teardown reverses setup: hide, destroy the surface, then destroy the service.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		controller.destroy();
		System.out.println("  model states: " + states);
		System.out.println("  frames drawn: " + HostShadows.Swaps.frames);
	}

	/** Lets the wallpaper run until the model plays the awaited state or time is up, noting each state it enters. */
	private static void watch(SpidermanRenderer renderer, List<String> states, String awaited, long millis) throws InterruptedException {
		// The loop polls every 10 ms, so a state entered and left between two polls is missed. The
		// states list is shared across calls, and a state is added only when it differs from the
		// last one: polls of A, A, B, A record [A, B, A].
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			String state = renderer.model.currentState.name;
			if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) {
				states.add(state);
			}
			// A null awaited never matches, so the loop then ends only on timeout.
			if (state.equals(awaited)) {
				return;
			}
		}
	}

	private static void openSettings(PreferenceActivity activity) {
		System.out.println("Settings screen opened: " + activity.getClass().getName());
		PreferenceGroup screen = activity.getPreferenceScreen();
		// Only top-level preferences are listed; children of nested groups are not.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			// A ListPreference prints its chosen entry instead of its summary. When getEntry
			// returns null, the title is printed without parentheses.
			CharSequence shown = p instanceof ListPreference ? ((ListPreference) p).getEntry() : p.getSummary();
			System.out.println("  " + p.getTitle() + (shown != null ? " (" + shown + ")" : ""));
		}
	}
}
