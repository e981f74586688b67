/*
 * Robolectric tests that drive the digital clock widget the way Android does. Each test sends
 * broadcasts to DigitalClockAppWidgetProvider, runs the UpdateService start that the provider
 * queued, and checks the drawables, click intents, alarms and preferences that result. setUp binds
 * one widget and sets the provider's static premiumUnlocked and serviceEnabled flags. Those flags
 * outlive a test, so tests that clear premiumUnlocked depend on setUp setting it again before the
 * next test. The helpers have to run in order: send idles the main looper and takes the queued
 * service intent, then draw runs that intent and reads back the widget's views.
 */
package com.syvavo.widget.spiderman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavo.widget.util.DigitDrawables;
import com.syvavo.widget.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import syvavo.spidermanlwp_nomarket.R;
import syvavo.spidermanlwp_nomarket.UpsellActivity;

@RunWith(RobolectricTestRunner.class)
public class DigitalClockWidgetTest {
	/**
	 * The one widget id bound in setUp. send passes it with every broadcast, and the tests read
	 * views, settings extras and intervals for it.
	 */
	static final int ID = 7;
	/**
	 * Default-preference keys. BADGE holds the current badge index as a string, and FREQ holds a
	 * transition-frequency code from "0" to "5".
	 */
	static final String BADGE = "dcw_selected_character_badge", FREQ = "dcw_badge_transition_frequency";
	Application app;
	AppWidgetManager awm;
	MediaStoreStandIn media;
	SharedPreferences prefs;

	@Before public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// ringtoneWrittenOnceAndRegistered counts the rows this returns.
		media = MediaStoreStandIn.install();
		DigitalClockAppWidgetProvider.premiumUnlocked = true;
		DigitalClockAppWidgetProvider.serviceEnabled = true;
		awm = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, DigitalClockAppWidgetProvider.class);
		// Binding ID to the provider's component lets the provider push views for it, and lets
		// getViewFor(ID) return them.
		shadowOf(awm).addBoundWidget(ID, info);
	}

	/**
	 * Runs the queued main-thread work, such as broadcast receivers and fired click intents, so
	 * that assertions see their effects.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Delivers a broadcast to the provider as Android does; returns the service start it made. */
	Intent send(String action) {
		// setClass makes the broadcast explicit, so only the provider receives it.
		app.sendBroadcast(new Intent(action).setClass(app, DigitalClockAppWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ID}));
		idle();
		// Removes the start from the queue, so a later call sees only newer starts. Returns null
		// when the provider started no service.
		return shadowOf(app).getNextStartedService();
	}

	View draw(Intent service) {
		// Runs onStartCommand with flags 0 and start id 1 on the test thread. The view returned is
		// the one the service last pushed for ID.
		Robolectric.buildService(DigitalClockAppWidgetProvider.UpdateService.class, service).create().startCommand(0, 1);
		return shadowOf(awm).getViewFor(ID);
	}

	/**
	 * Gives the resource id the ImageView's drawable was inflated from. Throws ClassCastException
	 * when the id names some other kind of view.
	 */
	static int res(View v, int id) { return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId(); }

	/**
	 * Looks up R.drawable.dcw_<name> by reflection. For example "Monday" gives dcw_monday and
	 * "small_0" gives dcw_small_0. Locale.US keeps the lowercasing the same on every default
	 * locale.
	 */
	static int drawable(String name) throws Exception { return R.drawable.class.getField("dcw_" + name.toLowerCase(Locale.US)).getInt(null); }

	Intent click(View v, int id) {
		// performClick fires the click PendingIntent set on the view, and idle lets it start. The
		// result is null when the view has no click intent.
		v.findViewById(id).performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	ScheduledAlarm alarm(String action) {
		// Matches an alarm by the action of the intent saved in its PendingIntent, and returns the
		// first match or null.
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
		return null;
	}

	static void setLastUpdate(long time) throws Exception {
		// Writes the provider's private static last badge change time. 0 makes a transition due,
		// and the current time makes it not yet due.
		Field f = DigitalClockAppWidgetProvider.class.getDeclaredField("lastUpdateTime");
		f.setAccessible(true);
		f.setLong(null, time);
	}

	void installClockApp() {
		// Lets the provider find a clock app. Without this, the clock face has no click intent and
		// the settings entry is removed.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
	}

	/**
	 * No broadcast is sent here, so these paths exist as soon as the application has started.
	 */
	@Test public void startSetsUpStorage() {
		assertTrue(new File(WidgetPrefs.contentDir).isDirectory());
		assertTrue(new File(WidgetPrefs.appDataDir, ".nomedia").isFile());
		assertTrue(new File(WidgetPrefs.ringtonesDir).isDirectory());
	}

	@Test public void drawsTimeDateAndBadge() throws Exception {
		// Each of these four actions makes the provider queue a start of the service with the
		// update action.
		for (String action : new String[] {DigitalClockAppWidgetProvider.MSG_MY_TIME_TICK, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED, DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK})
			assertEquals(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK_SERVICE, send(action).getAction());
		while (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(200);
		// Waiting past second 55 keeps the minute from rolling over between this format and the
		// draw. For example "Monday March 05 09 07 PM" splits into six parts.
		String[] now = new SimpleDateFormat("EEEE MMMM dd hh mm a", Locale.US).format(Calendar.getInstance().getTime()).split(" ");
		View v = draw(send(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		assertEquals(drawable(now[0]), res(v, R.id.dcw_day_name));
		assertEquals(drawable(now[1]), res(v, R.id.dcw_month_name));
		// For example "05" + "09" + "07" gives "050907". The first two digits are the day, drawn
		// with small_ drawables, and the last four are the hour and minute.
		String digits = now[2] + now[3] + now[4];
		int[] ids = {R.id.dcw_day_0, R.id.dcw_day_1, R.id.dcw_hour_0, R.id.dcw_hour_1, R.id.dcw_minute_0, R.id.dcw_minute_1};
		for (int i = 0; i < ids.length; i++) assertEquals(drawable((i < 2 ? "small_" : "") + digits.charAt(i)), res(v, ids[i]));
		assertEquals(drawable(now[5]), res(v, R.id.dcw_am_pm));
		// No badge preference has been set, so the first badge is drawn.
		assertEquals(R.drawable.dcw_spiderman_01, res(v, R.id.dcw_spiderman));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.dcw_upsell).getVisibility());
	}

	@Test public void badgeRotation() throws Exception {
		// Enabling schedules the minute tick, repeating every 60000 ms, and the badge alarm.
		send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertEquals(60000, alarm(DigitalClockAppWidgetProvider.MSG_MY_TIME_TICK).interval);
		// Forcing each transition due moves the badge through "1", "2", "0", and each is drawn
		// with an animated badge layout. For example i = 1 gives pref "1" and spiderman_02, and i
		// = 3 gives "0" and spiderman_01.
		for (int i = 1; i <= 3; i++) {
			setLastUpdate(0);
			alarm(DigitalClockAppWidgetProvider.MSG_ALARM_CALLED).operation.send();
			idle();
			assertEquals(String.valueOf(i % 3), prefs.getString(BADGE, null));
			Intent service = shadowOf(app).getNextStartedService();
			assertTrue(service.getBooleanExtra(DigitalClockAppWidgetProvider.EXTRA_ANIMATE_BADGE_LAYOUT, false));
			assertEquals(drawable("spiderman_0" + (i % 3 + 1)), res(draw(service), R.id.dcw_spiderman));
		}
		// Only the tick and badge alarms exist. Firing the alarm again did not add duplicates.
		assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		// When the alarm fires with the screen off, and again with lastUpdateTime set to now,
		// nothing changes: the badge stays at "0" and no service start is queued.
		shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
		alarm(DigitalClockAppWidgetProvider.MSG_ALARM_CALLED).operation.send();
		idle();
		shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(true);
		setLastUpdate(System.currentTimeMillis());
		alarm(DigitalClockAppWidgetProvider.MSG_ALARM_CALLED).operation.send();
		idle();
		assertEquals("0", prefs.getString(BADGE, null));
		assertNull(shadowOf(app).getNextStartedService());
		// a process restart has left the provider's pending intents null
		for (String f : new String[] {"alarmIntent", "tickIntent"})
			ReflectionHelpers.setStaticField(DigitalClockAppWidgetProvider.class, f, null);
		// Disabling with both pending intents null still cancels every alarm and stops
		// UpdateService.
		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
		assertEquals(DigitalClockAppWidgetProvider.UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test public void clickIntents() throws Exception {
		// The badge holder opens DCWSettings with the widget id in the extra. The clock face opens
		// a clock app only once one is installed. When locked, both open UpsellActivity and the
		// digits are hidden.
		View v = draw(send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK));
		Intent settings = click(v, R.id.dcw_spiderman_layout_holder);
		assertEquals(DCWSettings.class.getName(), settings.getComponent().getClassName());
		assertEquals(ID, settings.getIntExtra("com.syvavo.livewallpaper.marvel_avengers.EXTRA_APPWIDGET_ID", -1));
		assertNull(click(v, R.id.clock_initial_layout_root));
		installClockApp();
		v = draw(send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK));
		assertEquals("com.android.deskclock", click(v, R.id.clock_initial_layout_root).getComponent().getPackageName());
		DigitalClockAppWidgetProvider.premiumUnlocked = false;
		v = draw(send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK));
		assertEquals(UpsellActivity.class.getName(), click(v, R.id.dcw_spiderman_layout_holder).getComponent().getClassName());
		assertEquals(UpsellActivity.class.getName(), click(v, R.id.clock_initial_layout_root).getComponent().getClassName());
		assertEquals(View.VISIBLE, v.findViewById(R.id.dcw_upsell).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.dcw_hour_0).getVisibility());
	}

	@Test public void settingsScreen() {
		// The activity is built with no clock app installed, so the alarm-clock entry is absent.
		DCWSettings settings = Robolectric.buildActivity(DCWSettings.class).setup().get();
		assertNull(settings.findPreference("open_native_alarmclock_settings"));
		long before = System.currentTimeMillis();
		((ListPreference) settings.findPreference(FREQ)).setValue("3");
		idle();
		long trigger = alarm(DigitalClockAppWidgetProvider.MSG_ALARM_CALLED).triggerAtTime;
		assertTrue(trigger >= before + 900000 && trigger <= System.currentTimeMillis() + 900000);
		assertNotNull(shadowOf(app).getNextStartedService());
		installClockApp();
		settings = Robolectric.buildActivity(DCWSettings.class).setup().get();
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("open_native_alarmclock_settings"));
		assertEquals("com.android.deskclock", shadowOf(settings).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test public void purchaseUnlocksPremium() {
		DigitalClockAppWidgetProvider.premiumUnlocked = false;
		// The provider reads the comma-separated purchases list on each update.
		// "spiderman_keyboard" alone leaves the widget locked, and adding "spiderman_bundle"
		// unlocks it.
		SharedPreferences wallpaperPrefs = app.getSharedPreferences("WallpaperPrefs", 0);
		wallpaperPrefs.edit().putString("purchases", "spiderman_keyboard").commit();
		send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK);
		assertFalse(DigitalClockAppWidgetProvider.premiumUnlocked);
		wallpaperPrefs.edit().putString("purchases", "spiderman_keyboard,spiderman_bundle").commit();
		send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK);
		assertTrue(DigitalClockAppWidgetProvider.premiumUnlocked);
		assertEquals(View.VISIBLE, draw(shadowOf(app).getNextStartedService()).findViewById(R.id.dcw_hour_0).getVisibility());
	}

	@Test public void ringtoneWrittenOnceAndRegistered() throws Exception {
		// The file name is a dot followed by the MD5 of "clock_widget_alarm". Deleting it first
		// makes the first update write it.
		File file = new File(WidgetPrefs.ringtonesDir, "." + Md5Utils.md5("clock_widget_alarm"));
		file.delete();
		send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK);
		// The length check tells the written ringtone apart from the one-byte file written below.
		assertTrue(file.length() > 1);
		assertEquals(1, media.rows.size());
		assertEquals(file, new File(media.rows.get(0).getAsString("_data")));
		// The file is overwritten with one byte. After the next update it is still one byte and
		// there is still one media row, so an existing file is neither rewritten nor registered
		// again.
		FileOutputStream out = new FileOutputStream(file);
		out.write(1);
		out.close();
		send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK);
		assertEquals(1, file.length());
		assertEquals(1, media.rows.size());
	}

	@Test public void upsellScreenOpens() {
		DigitalClockAppWidgetProvider.premiumUnlocked = false;
		Intent upsell = click(draw(send(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK)), R.id.dcw_spiderman_layout_holder);
		UpsellActivity activity = Robolectric.buildActivity(UpsellActivity.class, upsell).setup().get();
		// The upsell text is the first child of the activity's content frame.
		TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.upsell_clock_text), text.getText().toString());
	}

	@Test public void transitionIntervalsAndDueTimes() throws Exception {
		// The interval in milliseconds for each frequency code, indexed by code from 0 to 5.
		long[] interval = {15000, 30000, 60000, 900000, 1800000, 3600000};
		for (int code = 0; code < interval.length; code++) {
			prefs.edit().putString(FREQ, String.valueOf(code)).commit();
			assertEquals(interval[code], WidgetPrefs.getTransitionIntervalMillis(ID));
			// One second inside the interval the transition is not due, and one second past it the
			// transition is due.
			setLastUpdate(System.currentTimeMillis() - interval[code] + 1000);
			assertFalse(DigitalClockAppWidgetProvider.isTransitionDue(ID));
			setLastUpdate(System.currentTimeMillis() - interval[code] - 1000);
			assertTrue(DigitalClockAppWidgetProvider.isTransitionDue(ID));
		}
		// While locked, no transition is ever due.
		DigitalClockAppWidgetProvider.premiumUnlocked = false;
		assertFalse(DigitalClockAppWidgetProvider.isTransitionDue(ID));
		DigitalClockAppWidgetProvider.premiumUnlocked = true;
		// Code 9 is outside the table. It gives an interval of -1, the transition is never due,
		// and rescheduling sets no badge alarm.
		prefs.edit().putString(FREQ, "9").commit();
		assertEquals(-1, WidgetPrefs.getTransitionIntervalMillis(ID));
		assertFalse(DigitalClockAppWidgetProvider.isTransitionDue(ID));
		send(DigitalClockAppWidgetProvider.MSG_RESCHEDULE_ALARMS);
		assertNull(alarm(DigitalClockAppWidgetProvider.MSG_ALARM_CALLED));
	}

	@Test public void hourAndLeadingZeroDigits() {
		// Hour 0 is drawn as 12, with leading digit 1 and last digit 2. Hour 7 is drawn as "07",
		// and hour 11 has leading digit 1.
		assertEquals(R.drawable.dcw_1, DigitDrawables.getLeadingHourDigit(0));
		assertEquals(R.drawable.dcw_2, DigitDrawables.getLastHourDigit(0));
		assertEquals(R.drawable.dcw_0, DigitDrawables.getLeadingHourDigit(7));
		assertEquals(R.drawable.dcw_1, DigitDrawables.getLeadingHourDigit(11));
		// Minutes under 10 are drawn with a leading 0, so 5 is "05". The small day digits work the
		// same way: 9 is "09" and 31 leads with 3.
		assertEquals(R.drawable.dcw_0, DigitDrawables.getLeadingDigit(5));
		assertEquals(R.drawable.dcw_5, DigitDrawables.getLastDigit(5));
		assertEquals(R.drawable.dcw_small_0, DigitDrawables.getLeadingSmallDigit(9));
		assertEquals(R.drawable.dcw_small_3, DigitDrawables.getLeadingSmallDigit(31));
	}
}
