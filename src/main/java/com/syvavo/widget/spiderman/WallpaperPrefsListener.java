/*
 * Preference listener that rechecks the premium state. While premiumUnlocked is false, it scans
 * the string list that c.a returns for WallpaperPrefs. On the first matching name it sets the flag
 * and starts UpdateService to redraw. Once the flag is true, later calls do nothing.
 */
package com.syvavo.widget.spiderman;

import android.content.Intent;
import android.content.SharedPreferences;

import valrarix.a.c;

import java.util.ArrayList;

class WallpaperPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Stores the provider that registered this listener; the check itself reads only static
     * provider fields.
     */
    final DigitalClockAppWidgetProvider provider;
    
    WallpaperPrefsListener(DigitalClockAppWidgetProvider aProvider) {
    	provider = aProvider;
    }

    @Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      	boolean tempPremiumUnlocked = DigitalClockAppWidgetProvider.premiumUnlocked;
      	
      	// The prefs and key arguments are not read, which is why init can call this with a null
      	// key.
      	if(!tempPremiumUnlocked)
      	{	//if we're not premium, look for "spiderman_clock", "spiderman_bundle" or "spiderman_ultimate_pack"
      		for(String currentApp : (ArrayList<String>) c.a("WallpaperPrefs", DigitalClockAppWidgetProvider.appContext))
      		{
      			if(currentApp.contentEquals("spiderman_clock")
      					|| currentApp.contentEquals("spiderman_bundle")
      					|| currentApp.contentEquals("spiderman_ultimate_pack"))
      			{	//if we have the clock package, set premiumUnlocked to true, prompt a redraw, and stop looking
      				tempPremiumUnlocked = true;
        	       	DigitalClockAppWidgetProvider.premiumUnlocked = tempPremiumUnlocked;
        	       	DigitalClockAppWidgetProvider.appContext.startService(new Intent(DigitalClockAppWidgetProvider.MSG_UPDATE_DIGITAL_CLOCK_SERVICE)
        	       			.setClass(DigitalClockAppWidgetProvider.appContext, DigitalClockAppWidgetProvider.UpdateService.class));
        	       	return;
      			}
      		}
      	}
    }
}
