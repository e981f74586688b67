/*
 * Drives a home screen clock widget that shows a cycling character badge, the date and the time.
 * The provider keeps its state in static fields that init rebuilds on every broadcast. It
 * schedules a one-shot badge alarm and a repeating minute tick through AlarmManager and forwards
 * each relevant broadcast to UpdateService. UpdateService builds one RemoteViews from the current
 * time, the cached badge index and the premium flag, then pushes it to every widget id. The badge
 * index is stored through WidgetPrefs, and WallpaperPrefsListener can set premiumUnlocked and
 * request a redraw.
 */
package com.syvavo.widget.spiderman;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import syvavo.spidermanlwp_nomarket.R;
import syvavo.spidermanlwp_nomarket.UpsellActivity;

import com.syvavo.widget.util.DigitDrawables;
import com.syvavo.widget.util.SoundInstaller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;


public class DigitalClockAppWidgetProvider extends AppWidgetProvider 
{
	private static final String logTag = WidgetPrefs.prefixTag(DigitalClockAppWidgetProvider.class.getSimpleName());

    /**
     * MSG_UPDATE_DIGITAL_CLOCK_SERVICE is the only action UpdateService acts on; the other MSG
     * actions are handled in onReceive.
     */
    final static String MSG_UPDATE_DIGITAL_CLOCK = "com.syvavo.widget.spiderman.UPDATE_DIGITAL_CLOCK";
    final static String MSG_UPDATE_DIGITAL_CLOCK_SERVICE = "com.syvavo.widget.spiderman.UPDATE_DIGITAL_CLOCK_SERVICE";
    final static String EXTRA_ANIMATE_BADGE_LAYOUT = "com.syvavo.widget.spiderman.EXTRA_ANIMATE_BADGE_LAYOUT";
    final static String MSG_ALARM_CALLED = "com.syvavo.widget.spiderman.ALARM_CALLED";
    final static String MSG_RESCHEDULE_ALARMS = "com.syvavo.widget.spiderman.RESCHEDULE_ALARMS";
    final static String MSG_MY_TIME_TICK = "com.syvavo.widget.spiderman.MY_TIME_TICK";
    
	static Context appContext;
	/**
	 * Cleared in onDisabled and set again in onEnabled. While it is false, UpdateService stops
	 * itself on any start.
	 */
	static boolean serviceEnabled = true;
	/**
	 * Ids of every placed instance of this provider, refreshed in init. refreshWidget pushes the
	 * same views to each of them.
	 */
	static int appWidgetIds[];
	/**
	 * Maps each widget id to a badge index. init fills it from the single stored preference, so
	 * every id starts with the same value.
	 */
	static Map badgeIndexes;
	/**
	 * The first id in appWidgetIds, or -1 when there is none. Badge transitions and redraws are
	 * run for this id.
	 */
	static int currentWidgetId;
	
	/**
	 * The order here defines badge indexes 0 to 2, and nextBadgeIndex wraps modulo this length.
	 */
	final static int badgeDrawables[] = {
		R.drawable.dcw_spiderman_01, R.drawable.dcw_spiderman_02, R.drawable.dcw_spiderman_03
	};
	
	/**
	 * Adds one to the cached index and wraps, so with three drawables index 2 becomes (2+1)%3 = 0.
	 * The id must already have an entry in badgeIndexes.
	 */
	public static int nextBadgeIndex(int appWidgetId) {
		return (((Integer)badgeIndexes.get(appWidgetId)).intValue() + 1) % badgeDrawables.length;
	}
	
	static AppWidgetManager widgetManager = null;
	/**
	 * Starts as true, and WallpaperPrefsListener only ever sets it to true. When it is false,
	 * UpdateService hides the clock images and sends taps to the upsell screen.
	 */
	static boolean premiumUnlocked = true;
    private static Map	widgetEnabledMap;
    private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;
	
    private static AlarmManager alarmManager;
    private static PowerManager powerManager;
    private static PendingIntent alarmIntent;
    private static PendingIntent tickIntent;

    /**
     * Time of the last badge change, first set when the class loads. isTransitionDue measures
     * elapsed time from this value.
     */
    private static long lastUpdateTime = System.currentTimeMillis();

    /**
     * Each row holds a label, a package and an activity class. findAlarmClockComponent tries the
     * rows in order, so an earlier row wins when several apps are installed.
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
  	 * Asks the package manager for each row's activity and returns the first one that resolves. A
  	 * NameNotFoundException moves on to the next row, and null is returned when no row resolves.
  	 * CustomApplication must already have been created.
  	 */
  	public static ComponentName findAlarmClockComponent() {
  		PackageManager pkgMgr = CustomApplication.getInstance().getPackageManager();
  		ComponentName compName = null;
  		for (int i = 0; i < alarmClockApps.length; i++) {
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
	 * Runs at the start of every onReceive, so the id list and both maps are rebuilt from the
	 * widget manager and preferences on each broadcast.
	 */
	private void init(Context context)
	{
		SoundInstaller.installRingtone(context, "clock_widget_alarm", false);
		appContext = context;
    	SharedPreferences wallpaperPrefs = appContext.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
    	// The listener is created and registered once per process; later calls only rerun its
    	// check.
    	if (prefsListener == null)
    	{
    		prefsListener = new WallpaperPrefsListener(this);
    		wallpaperPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
    	}
    	// Called with a null key so the premium check runs now instead of waiting for a preference
    	// change.
    	prefsListener.onSharedPreferenceChanged(wallpaperPrefs, null);
		alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
    	widgetManager = AppWidgetManager.getInstance(context);
    	// Gets every id bound to this provider class.
    	appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, DigitalClockAppWidgetProvider.class));
    	if (appWidgetIds != null && appWidgetIds.length > 0) {
    		currentWidgetId = appWidgetIds[0];
    	}
    	else {
    		currentWidgetId = -1;
    	}
    	badgeIndexes = new HashMap();
    	widgetEnabledMap = new HashMap();
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		int appWidgetId = appWidgetIds[i];
    		badgeIndexes.put(appWidgetId, WidgetPrefs.getSelectedBadge(appWidgetId));
    		widgetEnabledMap.put(appWidgetId, true);
    	}
	}
	
	/**
	 * Cancels any pending badge alarm, then sets a one-shot RTC alarm at now plus the configured
	 * interval, so each MSG_ALARM_CALLED has to schedule the next one. When forceTime is true it
	 * also sets the repeating minute tick.
	 */
	private static void scheduleAlarms(boolean forceTime)
	{
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
        // A value of -1 means the stored frequency is not one of the known codes, and then no
        // badge alarm is set.
        long delay = WidgetPrefs.getTransitionIntervalMillis(0);
        if (delay != -1) {
            // schedule the next badge transition
            Intent serviceIntent = new Intent(MSG_ALARM_CALLED);

            // Using request code 0 with FLAG_UPDATE_CURRENT keeps the same PendingIntent identity,
            // which is what lets cancel match it later.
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
            // Aligns the first tick to the next full minute. At 10:15:42 the second is 42, so the
            // delay is 18 s, which is 18000 ms, and ticks then repeat every 60000 ms.
            int delaySeconds = 60 - startTime.second;
            long delayMilliseconds = delaySeconds * 1000L;

            Intent timeChangedIntent = new Intent(MSG_MY_TIME_TICK);
            tickIntent = PendingIntent.getBroadcast(appContext, 0, timeChangedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Because the type is RTC rather than RTC_WAKEUP, ticks do not wake the device; they
            // are delivered once it is awake.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delayMilliseconds, 60 * 1000, tickIntent);
        }
	}
	
    public static boolean hasAlarmClockApp() {
    	ComponentName alarmComponent = findAlarmClockComponent();
    	return alarmComponent != null;
    }
    
    /**
     * Compares the time since lastUpdateTime with the threshold for the stored frequency; for
     * frequency 2 a change is due after more than 60000 ms. An unknown frequency, or
     * premiumUnlocked being false, returns false.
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
		// Because of the elapsed-time gate, a badge alarm that arrives before the interval has
		// passed changes nothing.
		if (isTransitionDue(appWidgetId)) {
				// increment badge and write to preferences
				WidgetPrefs.saveSelectedBadge(appWidgetId, nextBadgeIndex(appWidgetId));
				// update our cached value of the badge index
				badgeIndexes.put(appWidgetId, WidgetPrefs.getSelectedBadge(appWidgetId));
				
				// update digital clock service... animate transition
				appContext.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).putExtra(
				        EXTRA_ANIMATE_BADGE_LAYOUT, true).setClass(appContext, UpdateService.class));
				
				// Reset only after a change, so the next transition is measured from this redraw.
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
		// Stopping the service and cancelling both alarms ends all periodic work once the last
		// widget is removed.
		context.stopService(new Intent(context, UpdateService.class));
        // Made again from their intents, since the statics are null after a process restart.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(MSG_ALARM_CALLED), PendingIntent.FLAG_UPDATE_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(MSG_MY_TIME_TICK), PendingIntent.FLAG_UPDATE_CURRENT));
        // Any UpdateService start that still arrives after this stops the service at once.
        serviceEnabled = false;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		serviceEnabled = true;

        // Placing the first widget starts both the badge alarm and the minute tick.
        scheduleAlarms(true);
}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// init runs before the action check, so the statics are set even when this broadcast has
		// just restarted the process.
		init(context);
		
	    String action = intent.getAction();
	    // Nothing is done here when no widget is placed or the intent has no action, but the
	    // superclass call below still runs.
	    if (appWidgetIds != null && appWidgetIds.length > 0 && action != null)
	    {
	    	Log.i(logTag, "action = " + action);
	    	
	    	if (action.equals(MSG_UPDATE_DIGITAL_CLOCK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
	    		// update digital clock service
	    		appContext.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(appContext, UpdateService.class));
	    	} else if (action.equals(MSG_ALARM_CALLED)) {
                // The one-shot badge alarm has fired, so the next one is set first and the minute
                // tick is left as it is.
                scheduleAlarms(false);
	    		// The badge is not advanced while the screen is off, but the next alarm is still
	    		// set, so a later alarm with the screen on can advance it.
	    		if (powerManager.isScreenOn()) {
		    		advanceBadge(currentWidgetId);
	    		}
	    	} else if (action.equals(MSG_MY_TIME_TICK)) {
		    	context.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(context, UpdateService.class));
	    	} else if (action.equals(MSG_RESCHEDULE_ALARMS)) {
	    	    // reschedule, rebuild view
                scheduleAlarms(false);
                context.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(context, UpdateService.class));
	    	}
	    }
	    
	    // Called last, so the standard widget callbacks run with the statics that init has just
	    // set.
	    super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Starts a redraw that refreshWidget pushes to every placed id, not only to the ids passed
		// in.
		context.startService(new Intent(MSG_UPDATE_DIGITAL_CLOCK_SERVICE).setClass(context, UpdateService.class));
	}

	// builds digital clock view
	public static class UpdateService extends Service
	{
		private static final String logTag = WidgetPrefs.prefixTag("DigitalClockAppWidgetProvider-UpdateService");
	
		// set up time formatter. Example: 2:07AM
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
	
	   @Override
	   public void onCreate()
	   {
	      // Call super's onCreate
	      super.onCreate();
	   }

	   @Override
	   public void onDestroy() {
	     super.onDestroy();
	   }
   
	   CustomApplication app = null;
   
	   /**
	    * The clock images and the date show only when premiumUnlocked is true, and the upsell view
	    * only when it is false. The badge image is visible in both states.
	    */
	   private void updateVisibility(RemoteViews aUpdateWidgetViews)
	   {
			int monthDayAndSpiderVis;
			int upsellVis;
		
			if(DigitalClockAppWidgetProvider.premiumUnlocked)
			{
				monthDayAndSpiderVis = View.VISIBLE;
			} else {
				monthDayAndSpiderVis = View.INVISIBLE;
			}
		
			if(DigitalClockAppWidgetProvider.premiumUnlocked) {
				upsellVis = View.INVISIBLE;
			} else {
				upsellVis = View.VISIBLE;
			}
		
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_spiderman, View.VISIBLE);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_day_name, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_month_name, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_day_0, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_day_1, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_hour_0, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_hour_1, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_colon, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_minute_0, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_minute_1, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_am_pm, monthDayAndSpiderVis);
			aUpdateWidgetViews.setViewVisibility(R.id.dcw_upsell, upsellVis);
	   }

	   /**
	    * When animate is true, the holder is emptied and the badge sub-layout is added back into
	    * the pushed views. Otherwise the holder is left as the root layout defines it.
	    */
	   public RemoteViews buildViews(Context context, int appWidgetId, boolean animate) {
	   	// set up layouts. 
	   	RemoteViews rootLayout = new RemoteViews(context.getPackageName(), R.layout.digital_clock_initial_layout);
	   	RemoteViews localLayout = new RemoteViews(context.getPackageName(), R.layout.dcw_spiderman_layout);
	   	if (animate) {
	   		// clear out the old contents of the holder
	   		rootLayout.removeAllViews(R.id.dcw_spiderman_layout_holder);
	   	}

	   	if (animate)
	   	{
	   		// add the badges layout
	   		rootLayout.addView(R.id.dcw_spiderman_layout_holder, localLayout);
	   	}

	   	updateVisibility(rootLayout);
   	
	   	setDigitImages(rootLayout, appWidgetId);
	   	setClickIntent(context, rootLayout, appWidgetId);
	   	return rootLayout;
	   }
   
	   /**
	    * Builds one view tree for the given id and sends it to every placed widget, so all
	    * instances show the same badge and time.
	    */
	   public void refreshWidget(int appWidgetId, boolean animate) {
	   	app = (CustomApplication) getApplication();

	   	RemoteViews aUpdateWidgetViews = buildViews(this, appWidgetId, animate);
   	
       
	       // Push update to all widgets
	       for (int wId : DigitalClockAppWidgetProvider.appWidgetIds) {
	       	DigitalClockAppWidgetProvider.widgetManager.updateAppWidget(wId, aUpdateWidgetViews);
	       }
	   }
   
	   /**
	    * When premiumUnlocked is true, taps on the badge holder open DCWSettings with the widget
	    * id, and taps on the root open the clock app if one is found. When it is false, both areas
	    * open the upsell screen.
	    */
	   public void setClickIntent(Context aContext, RemoteViews rootLayout, int val) {
	   	if (DigitalClockAppWidgetProvider.premiumUnlocked) {
	   		Intent settingsIntent = new Intent(DigitalClockAppWidgetProvider.appContext, DCWSettings.class);
	   		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		settingsIntent.putExtra("com.syvavo.livewallpaper.marvel_avengers.EXTRA_APPWIDGET_ID", val);
	   		// Using the widget id as the request code keeps the settings PendingIntents for
	   		// different widget ids apart.
	   		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, val, settingsIntent, 0);

	   		rootLayout.setOnClickPendingIntent(R.id.dcw_spiderman_layout_holder, pendingIntent);
   		
				if (DigitalClockAppWidgetProvider.hasAlarmClockApp()) {
					Intent clockActivityIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName alarmClockComponent = DigitalClockAppWidgetProvider.findAlarmClockComponent();
					clockActivityIntent.setComponent(alarmClockComponent);
				
					pendingIntent = PendingIntent.getActivity(aContext, 0, clockActivityIntent,	0);
					rootLayout.setOnClickPendingIntent(R.id.clock_initial_layout_root, pendingIntent);
				}
	   	} else {
	    		Intent upsellIntent = new Intent(DigitalClockAppWidgetProvider.appContext, UpsellActivity.class);
					upsellIntent.putExtra("selectClock", true);
	    		PendingIntent upsellPendingIntent = PendingIntent.getActivity(aContext, val, upsellIntent, 0);
    		
	    		rootLayout.setOnClickPendingIntent(R.id.dcw_spiderman_layout_holder, upsellPendingIntent);
	    		rootLayout.setOnClickPendingIntent(R.id.clock_initial_layout_root, upsellPendingIntent);
	    	}
	   }
   
	   /**
	    * Reads the time once into a Calendar so every image comes from the same instant.
	    * Calendar.HOUR runs from 0 to 11 and MONTH is zero-based; these are the values passed to
	    * the DigitDrawables helpers.
	    */
	   public void setDigitImages(RemoteViews viewToUpdate, int aAppWidgetId) {
	   	Calendar cal = Calendar.getInstance();
   	
	   	// The badge index for the id must be present in badgeIndexes and lie within
	   	// badgeDrawables.
	   	viewToUpdate.setImageViewResource(R.id.dcw_spiderman, DigitalClockAppWidgetProvider.badgeDrawables[((Integer)(DigitalClockAppWidgetProvider.badgeIndexes.get(aAppWidgetId))).intValue()]);
	   	viewToUpdate.setImageViewResource(R.id.dcw_day_name, DigitDrawables.getWeekdayDrawable(cal.get(Calendar.DAY_OF_WEEK)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_month_name, DigitDrawables.getMonthDrawable(cal.get(Calendar.MONTH)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_day_0, DigitDrawables.getLeadingSmallDigit(cal.get(Calendar.DAY_OF_MONTH)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_day_1, DigitDrawables.getLastSmallDigit(cal.get(Calendar.DAY_OF_MONTH)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_hour_0, DigitDrawables.getLeadingHourDigit(cal.get(Calendar.HOUR)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_hour_1, DigitDrawables.getLastHourDigit(cal.get(Calendar.HOUR)));
   	
	   	viewToUpdate.setImageViewResource(R.id.dcw_colon, R.drawable.dcw_colon);
   	
	   	viewToUpdate.setImageViewResource(R.id.dcw_minute_0, DigitDrawables.getLeadingDigit(cal.get(Calendar.MINUTE)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_minute_1, DigitDrawables.getLastDigit(cal.get(Calendar.MINUTE)));
	   	viewToUpdate.setImageViewResource(R.id.dcw_am_pm, DigitDrawables.getAmPmDrawable(cal.get(Calendar.AM_PM)));
	   }
   
	   @Override
	   public IBinder onBind(Intent intent) 
	   {
	     // We don't need to bind to this service
	     return null;
	   }
   
	   /**
	    * Only an intent with MSG_UPDATE_DIGITAL_CLOCK_SERVICE causes a redraw, and the animate
	    * extra defaults to false. A null intent or any other action does nothing.
	    */
	   @Override
	   public void onStart(Intent intent, int startId) 
	   {
	   	// if spiderman widget has been disabled, kill service and return.
		    if  (!DigitalClockAppWidgetProvider.serviceEnabled) {
		      stopSelf();
		      return;
		    }
	           if (intent != null) {
	           	String action = intent.getAction();
	           	if (action != null && action.equals(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK_SERVICE)) {
	           		boolean animate = intent.getBooleanExtra(DigitalClockAppWidgetProvider.EXTRA_ANIMATE_BADGE_LAYOUT, false);
	           		refreshWidget(DigitalClockAppWidgetProvider.currentWidgetId, animate);
	           	}
	           }
		}
	}
}
