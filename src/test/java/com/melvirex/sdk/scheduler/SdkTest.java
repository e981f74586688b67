package com.melvirex.sdk.scheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melvirex.sdk.api.SdkInitializer;
import com.melvirex.sdk.api.SdkToggle;
import com.melvirex.sdk.queue.RegistrationQueueProvider;
import com.melvirex.sdk.stats.StatRecord;
import com.melvirex.sdk.stub.PushServer;
import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.ralnevan.sdk.db.StatsTable;
import com.ralnevan.sdk.job.RegistrationRetryScheduler;
import com.ralnevan.sdk.job.UpdateScheduler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The SDK's jobs, from its public calls and the broadcasts Android and C2DM deliver. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static final String SDK = "com.ralnevan.sdk.";
	private Application app;
	private PushServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the SDK keeps its database and queue in statics: a new test has a new app
		for (String f : new String[] {"com.ralnevan.sdk.db.DatabaseAccess#dbHelper",
				"com.melvirex.sdk.queue.RegistrationQueueProvider#instance"}) {
			Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
			field.setAccessible(true);
			if (field.get(null) instanceof SQLiteOpenHelper) {
				((SQLiteOpenHelper) field.get(null)).close();
			}
			field.set(null, null);
		}
		server = new PushServer(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + server.getPort());
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Runs a public call and waits for the threads it starts. */
	private void call(Runnable r) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		r.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
	}

	private ScheduledAlarm alarm(Class scheduler) {
		for (ScheduledAlarm a : shadowOf(am()).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getAction().equals(scheduler.getName())) {
				return a;
			}
		}
		return null;
	}

	private AlarmManager am() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** Fires the scheduler's alarm and runs the job service it starts. */
	private void fire(Class scheduler) throws Exception {
		shadowOf(am()).fireAlarm(alarm(scheduler));
		runService();
	}

	/** Runs the next service the code started, from its intent. */
	private void runService() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		Class service = Class.forName(intent.getComponent().getClassName());
		((AlarmScheduler) Robolectric.buildService(service, intent).get()).onHandleIntent(intent);
	}

	/** Delivers a C2DM broadcast as C2DM sends it. */
	private void c2dm(String action, String... extras) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		runService();
	}

	private Intent feedback() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().equals(SDK + "NOTIFIER")) {
				return sent.get(i);
			}
		}
		return null;
	}

	private List<String> stats() {
		List<String> stats = new ArrayList<String>();
		for (Object s : StatsTable.loadStats(app)) {
			stats.add(((StatRecord) s).getAction() + " " + ((StatRecord) s).getValue());
		}
		return stats;
	}

	/** register, C2DM's id, the push server's xid. */
	private String register() throws Exception {
		call(() -> SdkInitializer.register(app, "key", "sender"));
		fire(RegistrationRetryScheduler.class);
		Intent ask = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.gsf", ask.getPackage());
		assertEquals("sender", ask.getStringExtra("sender"));
		c2dm("REGISTRATION", "registration_id", "c2dm-1");
		fire(RegistrationRetryScheduler.class);
		return SdkInitializer.getRegistrationId(app);
	}

	@Test
	public void registerGetsXid() throws Exception {
		for (Object[] args : new Object[][] {{app, "", "s"}, {app, "k", null}, {null, "k", "s"}}) {
			try {
				SdkInitializer.register((Context) args[0], (String) args[1], (String) args[2]);
				fail();
			} catch (IllegalArgumentException e) {
			}
		}
		assertEquals("xid-1", register());
		assertEquals("key", server.last("register").getString("appKey"));
		assertEquals("c2dm-1", server.last("register").getString("registrationID"));
		assertEquals(SDK + "SDK_REGISTERED", feedback().getStringExtra("FEEDBACK_KEY"));
		assertEquals(60000L, alarm(UpdateScheduler.class).interval);
	}

	@Test
	public void c2dmErrors() throws Exception {
		call(() -> SdkInitializer.register(app, "key", "sender"));
		fire(RegistrationRetryScheduler.class);
		shadowOf(app).getNextStartedService();
		c2dm("REGISTRATION", "error", "ACCOUNT_MISSING");
		assertEquals("ACCOUNT_MISSING", feedback().getStringExtra(SDK + "ERROR_ID_EXTRA"));
		assertNull(alarm(RegistrationRetryScheduler.class));
		for (int i = 1; i <= 2; i++) {
			c2dm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
			assertEquals(SDK + "SDK_ERROR", feedback().getStringExtra("FEEDBACK_KEY"));
			assertEquals(i, SdkBase.getIntPref(app, "RegBackOff_Index", 0));
			// the backoff: 1 minute, then 2
			assertEquals(SystemClock.elapsedRealtime() + i * 60000L,
					alarm(RegistrationRetryScheduler.class).triggerAtTime);
		}
		fire(RegistrationRetryScheduler.class);
		assertEquals("com.google.android.gsf", shadowOf(app).getNextStartedService().getPackage());
		c2dm("REGISTRATION", "registration_id", "c2dm-1");
		assertEquals(0, SdkBase.getIntPref(app, "RegBackOff_Index", 0));
		c2dm("REGISTRATION", "unregistered", app.getPackageName());
		assertEquals(SDK + "SDK_UNREGISTERD", feedback().getStringExtra("FEEDBACK_KEY"));
	}

	@Test
	public void newC2dmIdUpdates() throws Exception {
		String xid = register();
		SdkPrefs.setXid(app, "xid-unknown");
		c2dm("REGISTRATION", "registration_id", "c2dm-2");
		fire(RegistrationRetryScheduler.class);
		// refused: the update stays at the head and waits its backoff
		assertTrue(RegistrationQueueProvider.getInstance(app).getFirstTask().getParams().contains("RALNEVAN_UPDATE"));
		assertEquals(SystemClock.elapsedRealtime() + 60000L, alarm(RegistrationRetryScheduler.class).triggerAtTime);
		SdkPrefs.setXid(app, xid);
		fire(RegistrationRetryScheduler.class);
		assertEquals("c2dm-2", server.last("update").getString("registrationID"));
		assertEquals(0, RegistrationQueueProvider.getInstance(app).count());
	}

	@Test
	public void messageShowsNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[][] types = {{"OPEN_URL", "http://example.com/", "android.intent.action.VIEW http://example.com/"},
				{"CUSTOM_ACTION", "com.example.SHOW", "com.example.SHOW null"},
				{"SHOW_NOTIF", null, "android.intent.action.MAIN null syvavo.spidermanlwp_nomarket.WallpaperSettings"}};
		for (String[] type : types) {
			message(type[0], type[1]);
			assertEquals(SDK + "MSG_RCVD", feedback().getStringExtra("FEEDBACK_KEY"));
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("Hi", shadowOf(n).getContentTitle());
			assertEquals("a & b", shadowOf(n).getContentText());
			nm.cancelAll();
			n.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric also hands the explicit click to the C2DM receiver (by its action); Android does not
			shadowOf(app).clearStartedServices();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(type[2], opened.getAction() + " " + opened.getDataString()
					+ (opened.getComponent() == null ? "" : " " + opened.getComponent().getClassName()));
			assertEquals(SDK + type[0], opened.getStringExtra(SDK + "NOTIF_ACTION_TYPE"));
		}
		assertEquals(Arrays.asList("SN_ACK OPEN_URL", "SN_DISP OPEN_URL", "SN_CLICKED OPEN_URL"), stats().subList(0, 3));
		call(() -> SdkInitializer.disableNotifications(app));
		message("OPEN_URL", "http://example.com/");
		call(() -> SdkInitializer.enableNotifications(app));
		message("RICH_NOTIF", null);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	private void message(String type, String data) throws Exception {
		c2dm("RECEIVE", SDK + "NOTIF_ID", type, SDK + "NOTIF_ACTION_TYPE", SDK + type, SDK + "NOTIF_ACTION_DATA", data,
				SDK + "NOTIFICATION_TITLE", "<b>Hi</b>", SDK + "NOTIFICATION_CONTENT", "a &amp; <i>b</i>");
	}

	@Test
	public void switches() throws Exception {
		SdkInitializer.setNotifMode(android.R.drawable.star_on, app);
		call(() -> SdkInitializer.disableNotifications(app));
		assertFalse(SdkPrefs.isNotifEnabled(app));
		call(() -> SdkInitializer.enableNotifications(app));
		assertTrue(SdkPrefs.isNotifEnabled(app));
		assertTrue(stats().get(0).startsWith("OS_NOTIF_DISABLED ") && stats().get(1).startsWith("OS_NOTIF_ENABLED "));
		message("OPEN_URL", "http://example.com/");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(android.R.drawable.star_on, shadowOf(nm).getAllNotifications().get(0).icon);
	}

	@Test
	public void appOpensAndStats() throws Exception {
		register();
		call(() -> SdkInitializer.register(app, "key", "sender"));
		SdkBase.setStringPref(app, "appLastOpen", SdkBase.formatDate(new Date(System.currentTimeMillis() - 960000L)));
		call(() -> SdkInitializer.register(app, "key", "sender"));
		assertEquals(2, stats().size());
		assertTrue(stats().get(1).startsWith("APP_OPENED "));
		fire(UpdateScheduler.class);
		assertEquals("APP_OPENED", server.last("stats").getJSONArray("stats").getJSONObject(1).getString("action"));
		assertTrue(stats().isEmpty());
		call(() -> SdkInitializer.enableNotifications(app));
		SdkPrefs.setXid(app, "xid-unknown");
		fire(UpdateScheduler.class);
		assertEquals(1, stats().size());
	}

	@Test
	public void location() throws Exception {
		register();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.5);
		location.setLongitude(9.25);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		SdkToggle.enableSdk(app);
		fire(SdkBase.class);
		assertEquals(48.5, server.last("location").getDouble("lat"), 0);
		assertEquals(9.25, server.last("location").getDouble("lon"), 0);
		SdkToggle.disableSdk(app);
		assertNull(alarm(SdkBase.class));
	}
}
