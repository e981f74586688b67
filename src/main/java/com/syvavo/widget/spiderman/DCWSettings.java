/*
 * Settings screen opened from the widget. It loads the preference tree from XML and hides the
 * entry that opens a clock app when none of the known clock components is installed. While it
 * exists it listens to the default shared preferences. A change to the badge transition frequency
 * is broadcast so the widget provider reschedules its alarms and redraws, and tapping the clock
 * entry launches the clock activity that was found. onStart and onStop open and close a
 * FlurryHelper session.
 */
package com.syvavo.widget.spiderman;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import syvavo.spidermanlwp_nomarket.R;

import com.syvavo.widget.util.FlurryHelper;
import com.syvavo.widget.util.RalnevanHelper;

public class DCWSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String logTag = WidgetPrefs.prefixTag(DCWSettings.class.getSimpleName());

	private PreferenceScreen screen;
	private Preference frequencyPref;
	private Preference alarmClockPref;
	private SharedPreferences prefs;
	
	/**
	 * Holds the widget id from the launch intent extra, or -1 when the intent or the extra is
	 * absent.
	 */
	private int appWidgetId = -1;

	/**
	 * Builds a launcher MAIN intent aimed at the first installed clock component. It is reached
	 * only from the clock preference, which onCreate removes when no component is found.
	 */
	private static void launchAlarmClock(Context context) {
		Intent clockActivityIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName alarmClockComponent = DigitalClockAppWidgetProvider.findAlarmClockComponent();
		clockActivityIntent.setComponent(alarmClockComponent);
		context.startActivity(clockActivityIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetId = -1;
		Intent intent = getIntent();
		if (intent != null) {
			appWidgetId = intent.getIntExtra("com.syvavo.livewallpaper.marvel_avengers.EXTRA_APPWIDGET_ID", -1);
		}
		addPreferencesFromResource(R.xml.dcw_settings);
		setContentView(R.layout.settings_layout);
		
		screen = (PreferenceScreen)findPreference("settings_root");
		frequencyPref = screen.findPreference("dcw_badge_transition_frequency");
		alarmClockPref = screen.findPreference("open_native_alarmclock_settings");
		// Taking the entry off the screen keeps a tap from launching an intent that has no target
		// component.
		if (!DigitalClockAppWidgetProvider.hasAlarmClockApp()) {
			screen.removePreference(alarmClockPref);
		}

		// The listener is registered on the application's default preferences, the same store
		// WidgetPrefs reads, and onDestroy removes it so the finished activity stops receiving
		// changes.
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		appWidgetId = -1;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen aPreferenceScreen,
			Preference aPreference) {
		final String preferenceKey = aPreference.getKey();
		
		final String OPEN_CLOCK_SETTINGS_KEY = "open_native_alarmclock_settings";

		if (preferenceKey.equals(OPEN_CLOCK_SETTINGS_KEY)) {
			// open native alarm clock app
			launchAlarmClock(this);
		}

		// The superclass still handles every click, so nested screens in the tree keep opening as
		// usual.
		return super.onPreferenceTreeClick(aPreferenceScreen, aPreference);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences aSharedPrefs, String aKey) {
		// Only the frequency key causes a reschedule; changes to any other key are ignored here.
		if (aKey.equals("dcw_badge_transition_frequency")) {
			// broadcast intent to reschedule alarms and update clock
			sendBroadcast(new Intent(DigitalClockAppWidgetProvider.MSG_RESCHEDULE_ALARMS));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.startSession(this);
		RalnevanHelper.startRalnevan(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryHelper.endSession(this);
	}
}
