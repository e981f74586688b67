package com.syvavo.widget.spiderman;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;

import syvavo.spidermanlwp_nomarket.R;

import com.syvavo.widget.util.SoundInstaller;

import java.util.HashMap;
import java.util.Map;


/**
 * Widget provider that keeps its state in static fields; init rebuilds them on every broadcast,
 * and the update service reads them to draw.
 */
public class DigitalClockAppWidgetProvider extends AppWidgetProvider 
{
	private static final String logTag = WidgetPrefs.prefixTag(DigitalClockAppWidgetProvider.class.getSimpleName());

    final static String MSG_UPDATE_DIGITAL_CLOCK = "com.syvavo.widget.spiderman.UPDATE_DIGITAL_CLOCK";
    final static String MSG_UPDATE_DIGITAL_CLOCK_SERVICE = "com.syvavo.widget.spiderman.UPDATE_DIGITAL_CLOCK_SERVICE";
    final static String EXTRA_ANIMATE_BADGE_LAYOUT = "com.syvavo.widget.spiderman.EXTRA_ANIMATE_BADGE_LAYOUT";
    final static String MSG_ALARM_CALLED = "com.syvavo.widget.spiderman.ALARM_CALLED";
    final static String MSG_RESCHEDULE_ALARMS = "com.syvavo.widget.spiderman.RESCHEDULE_ALARMS";
    final static String MSG_MY_TIME_TICK = "com.syvavo.widget.spiderman.MY_TIME_TICK";
    
	static Context appContext;
	static boolean serviceEnabled = true;
	static int appWidgetIds[];
	/**
	 * Maps widget id to an Integer badge index; rebuilt by init from stored preferences.
	 */
	static Map badgeIndexes;
	static int currentWidgetId;
	
	/**
	 * Badges cycle in this order; every index stored in badgeIndexes must stay below this length.
	 */
	final static int badgeDrawables[] = {
		R.drawable.dcw_spiderman_01, R.drawable.dcw_spiderman_02, R.drawable.dcw_spiderman_03
	};
	
	/**
	 * Wraps around: with three badges, index 2 becomes 0. The id must be in badgeIndexes, or
	 * unboxing the null result throws.
	 */
	public static int nextBadgeIndex(int appWidgetId) {
		return (((Integer)badgeIndexes.get(appWidgetId)).intValue() + 1) % badgeDrawables.length;
	}
	
	static AppWidgetManager widgetManager = null;
	static boolean premiumUnlocked = true;
    private static Map	widgetEnabledMap;
    private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;
	
    private static AlarmManager alarmManager;
    private static PowerManager powerManager;
    private static PendingIntent alarmIntent;
    private static PendingIntent tickIntent;

    /**
     * Set at class load, so the first transition in a process needs a full interval from that
     * moment.
     */
    private static long lastUpdateTime = System.currentTimeMillis();

    /**
     * Probed in order and the first installed entry wins; only the package and class columns take
     * part in the lookup.
     */
    private static final String alarmClockApps[][] = 
    {
    	{ "HTC Alarm Clock",            "com.htc.android.worldclock",           "com.htc.android.worldclock.WorldClockTabControl" },
    	{ "Standard Alarm Clock",       "com.android.deskclock",                "com.android.deskclock.AlarmClock" },
    	{ "Froyo Nexus Alarm Clock",    "com.google.android.deskclock",         "com.android.deskclock.AlarmClock" },
    	{ "Moto Blur Alarm Clock",      "com.motorola.blur.alarmclock",         "com.motorola.blur.alarmclock.AlarmClock" },
    	{ "Samsung Galaxy Clock",       "com.sec.android.app.clockpackage",     "com.sec.android.app.clockpackage.ClockPackage" },
    };
    
  	/**
  	 * Returns the first listed activity the package manager resolves, or null when none is
  	 * installed. Needs CustomApplication.onCreate to have run.
  	 */
  	public static ComponentName findAlarmClockComponent() {
  		PackageManager pkgMgr = CustomApplication.getInstance().getPackageManager();
  		ComponentName compName = null;
  		for (int i = 0; i < alarmClockApps.length; i++) {
  			String appName = alarmClockApps[i][0];
  			String pkgName = alarmClockApps[i][1];
  			String className = alarmClockApps[i][2];
  			try
  			{
  				compName = new ComponentName(pkgName, className);
  				pkgMgr.getActivityInfo(compName, PackageManager.GET_META_DATA);
  				return compName;
  			}
  			catch (PackageManager.NameNotFoundException e)
  			{
  				// no worries, continue
  				compName = null;
  			}
  	    }
  	    return compName;
  	}    

	/**
	 * Runs on every broadcast. The listener is registered once per process, but the maps and
	 * widget ids are rebuilt from preferences each time.
	 */
	private void init(Context context)
	{
		SoundInstaller.installRingtone(context, "clock_widget_alarm", false);
		appContext = context;
    	SharedPreferences wallpaperPrefs = appContext.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
    	if (prefsListener == null)
    	{
    		prefsListener = new WallpaperPrefsListener(this);
    		wallpaperPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
    	}
    	// Called with a null key to re-check premium status now instead of waiting for the next
    	// preference change.
    	prefsListener.onSharedPreferenceChanged(wallpaperPrefs, null);
		alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
    	widgetManager = AppWidgetManager.getInstance(context);
    	appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, DigitalClockAppWidgetProvider.class));
    	if (appWidgetIds != null && appWidgetIds.length > 0) {
    		currentWidgetId = appWidgetIds[0];
    	}
    	else {
    		currentWidgetId = -1;
    	}
    	// Fresh maps each time, so ids of removed widgets drop out and cached badge indexes match
    	// what is stored.
    	badgeIndexes = new HashMap();
    	widgetEnabledMap = new HashMap();
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		int appWidgetId = appWidgetIds[i];
    		badgeIndexes.put(appWidgetId, WidgetPrefs.getSelectedBadge(appWidgetId));
    		widgetEnabledMap.put(appWidgetId, true);
    	}
	}
	
	/**
	 * The badge alarm is one-shot: each MSG_ALARM_CALLED reschedules it, forming a chain.
	 * Cancelling first keeps at most one pending.
	 */
	private static void scheduleAlarms(boolean forceTime)
	{
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
        long delay = WidgetPrefs.getTransitionIntervalMillis(0);
        // -1 means an unknown frequency code; then no transition alarm is set and the chain stops.
        if (delay != -1) {
            // schedule the next badge transition
            Intent serviceIntent = new Intent(MSG_ALARM_CALLED);

            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
            // the cancel above matches it.
            alarmIntent = PendingIntent.getBroadcast(appContext, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            long triggerTime = delay + System.currentTimeMillis();
            alarmManager.set(
                    AlarmManager.RTC,
                    triggerTime,
                    alarmIntent);
        }

        if (forceTime) {
            // tick every minute, starting at the next full minute
            Time startTime = new Time();
            startTime.setToNow();
            // Example: at 10:15:42 delaySeconds is 18, so ticks start at 10:16:00 and repeat every
            // 60000 ms. At second 0 it waits a full minute.
            int delaySeconds = 60 - startTime.second;
            long delayMilliseconds = delaySeconds * 1000L;

            Intent timeChangedIntent = new Intent(MSG_MY_TIME_TICK);
            tickIntent = PendingIntent.getBroadcast(appContext, 0, timeChangedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // AlarmManager replaces an existing alarm for an equal PendingIntent, so repeated
            // calls do not stack ticks.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delayMilliseconds, 60 * 1000, tickIntent);
        }
	}
	
    public static boolean hasAlarmClockApp() {
    	ComponentName alarmComponent = findAlarmClockComponent();
    	return alarmComponent != null;
    }
    
    /**
     * The frequency comes from currentWidgetId, not the argument. Unknown codes or locked premium
     * never make a transition due.
     */
    public static boolean isTransitionDue(int appWidgetId) {
    	boolean transitionDue = false;
		if (premiumUnlocked) {
			int frequency = WidgetPrefs.getTransitionFrequency(currentWidgetId);
			long elapsed = System.currentTimeMillis() - lastUpdateTime;
			switch (frequency) {
				case 0:
					transitionDue = elapsed > 15 * 1000L;
				break;
				case 1:
					transitionDue = elapsed > 30 * 1000L;
					break;
				case 2:
					transitionDue = elapsed > 60 * 1000L;
					break;
				case 3:
					transitionDue = elapsed > 15 * 60 * 1000L;
					break;
				case 4:
					transitionDue = elapsed > 30 * 60 * 1000L;
					break;
				case 5:
					transitionDue = elapsed > 60 * 60 * 1000L;
					break;
			}
		}
		return transitionDue;
    }
    
    private static void advanceBadge(int appWidgetId) {
		if (isTransitionDue(appWidgetId)) {
				// increment badge and write to preferences
				WidgetPrefs.saveSelectedBadge(appWidgetId, nextBadgeIndex(appWidgetId));
				// update our cached value of the badge index
				badgeIndexes.put(appWidgetId, WidgetPrefs.getSelectedBadge(appWidgetId));
				
				// update digital clock service... animate transition
				appContext.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(
				        EXTRA_ANIMATE_BADGE_LAYOUT, true).setClass(appContext, DigitalClockAppWidgetProvider$UpdateService.class));
				
				// Taken after the service start, so the next check measures from this transition.
				lastUpdateTime = System.currentTimeMillis();
		}
    }
    
    @Override
    public void onDeleted (Context context, int[] appWidgetIds) {
    	super.onDeleted(context, appWidgetIds);
    }

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		// serviceEnabled false makes UpdateService stop itself on any start intent that still
		// arrives after this.
		context.stopService(new Intent(context, DigitalClockAppWidgetProvider$UpdateService.class));
        // Made again from their intents, since the statics are null after a process restart.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(MSG_ALARM_CALLED), PendingIntent.FLAG_UPDATE_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(MSG_MY_TIME_TICK), PendingIntent.FLAG_UPDATE_CURRENT));
        serviceEnabled = false;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		serviceEnabled = true;

        // Starts the minute tick only here; other paths reschedule just the badge alarm.
        scheduleAlarms(true);
}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// init comes first because the statics may be gone if the process was restarted between
		// broadcasts.
		init(context);
		
	    String action = intent.getAction();
	    // Actions are ignored while no widget exists, but super.onReceive still runs so the
	    // standard widget callbacks are dispatched.
	    if (appWidgetIds != null && appWidgetIds.length > 0 && action != null)
	    {
	    	Log.i(logTag, "action = " + action);
	    	
	    	if (action.equals(MSG_UPDATE_DIGITAL_CLOCK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
	    		// update digital clock service
	    		appContext.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(appContext, DigitalClockAppWidgetProvider$UpdateService.class));
	    	} else if (action.equals(MSG_ALARM_CALLED)) {
                // Rescheduled before the screen check so the chain continues while the screen is
                // off; the badge only advances while it is on.
                scheduleAlarms(false);
	    		if (powerManager.isScreenOn()) {
		    		advanceBadge(currentWidgetId);
	    		}
	    	} else if (action.equals(MSG_MY_TIME_TICK)) {
		    	context.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(context, DigitalClockAppWidgetProvider$UpdateService.class));
	    	} else if (action.equals(MSG_RESCHEDULE_ALARMS)) {
	    	    // reschedule, rebuild view
                scheduleAlarms(false);
                context.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(context, DigitalClockAppWidgetProvider$UpdateService.class));
	    	}
	    }
	    
	    // Called last, so onEnabled and onUpdate see the state init just built.
	    super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		context.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(context, DigitalClockAppWidgetProvider$UpdateService.class));
	}

}
