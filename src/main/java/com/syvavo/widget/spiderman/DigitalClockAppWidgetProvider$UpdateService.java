package com.syvavo.widget.spiderman;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import syvavo.spidermanlwp_nomarket.R;
import syvavo.spidermanlwp_nomarket.UpsellActivity;

import com.syvavo.widget.util.DigitDrawables;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// builds digital clock view
public class DigitalClockAppWidgetProvider$UpdateService extends Service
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
    * Premium shows the date and time digits and hides the upsell image; without premium it is the
    * reverse. The badge image is always visible.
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
    * Only an animated update replaces the holder's contents with a fresh badge layout; a plain
    * update leaves the holder as declared in the root layout.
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
    * One RemoteViews built for a single widget id is pushed to every widget, so all of them show
    * that widget's badge. The provider's statics must already be set.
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
    * The widget id as request code keeps each widget's settings PendingIntent distinct, because
    * extras alone do not make PendingIntents differ.
    */
   public void setClickIntent(Context aContext, RemoteViews rootLayout, int val) {
   	if (DigitalClockAppWidgetProvider.premiumUnlocked) {
   		Intent settingsIntent = new Intent(DigitalClockAppWidgetProvider.appContext, DCWSettings.class);
   		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		settingsIntent.putExtra("com.syvavo.livewallpaper.marvel_avengers.EXTRA_APPWIDGET_ID", val);
   		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, val, settingsIntent, 0);

   		rootLayout.setOnClickPendingIntent(R.id.dcw_spiderman_layout_holder, pendingIntent);
   		
			if (DigitalClockAppWidgetProvider.hasAlarmClockApp()) {
				Intent clockActivityIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName alarmClockComponent = DigitalClockAppWidgetProvider.findAlarmClockComponent();
				clockActivityIntent.setComponent(alarmClockComponent);
				
				// Premium: the badge holder opens settings and the rest of the widget opens the
				// clock app. Without a clock app, only the holder responds.
				pendingIntent = PendingIntent.getActivity(aContext, 0, clockActivityIntent,	0);
				rootLayout.setOnClickPendingIntent(R.id.clock_initial_layout_root, pendingIntent);
			}
   	} else {
    		Intent upsellIntent = new Intent(DigitalClockAppWidgetProvider.appContext, UpsellActivity.class);
				upsellIntent.putExtra("selectClock", true);
    		// Without premium, both areas open the upsell screen.
    		PendingIntent upsellPendingIntent = PendingIntent.getActivity(aContext, val, upsellIntent, 0);
    		
    		rootLayout.setOnClickPendingIntent(R.id.dcw_spiderman_layout_holder, upsellPendingIntent);
    		rootLayout.setOnClickPendingIntent(R.id.clock_initial_layout_root, upsellPendingIntent);
    	}
   }
   
   /**
    * Calendar.HOUR runs 0 to 11, so noon and midnight give 0; MONTH is zero-based and DAY_OF_WEEK
    * is 1 for Sunday. Example: 2:07 PM gives HOUR 2, MINUTE 7, AM_PM 1.
    */
   public void setDigitImages(RemoteViews viewToUpdate, int aAppWidgetId) {
   	Calendar cal = Calendar.getInstance();
   	
   	// The stored index must be present in badgeIndexes and below badgeDrawables.length, or this
   	// throws.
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
   
   @Override
   public void onStart(Intent intent, int startId) 
   {
   	// if spiderman widget has been disabled, kill service and return.
	    if  (!DigitalClockAppWidgetProvider.serviceEnabled) {
	      // Every start after the widget is disabled ends the service without drawing.
	      stopSelf();
	      return;
	    }
           if (intent != null) {
           	String action = intent.getAction();
           	if (action != null && action.equals(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK_SERVICE)) {
           		boolean animate = intent.getBooleanExtra(DigitalClockAppWidgetProvider.EXTRA_ANIMATE_BADGE_LAYOUT, false);
           		// Only the update action draws, always for currentWidgetId; other actions are
           		// ignored.
           		refreshWidget(DigitalClockAppWidgetProvider.currentWidgetId, animate);
           	}
           }
	}
}
